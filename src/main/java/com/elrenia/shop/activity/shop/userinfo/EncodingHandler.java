/*
 * Draws QR codes with ZXing. createQRCode encodes text into a square BitMatrix and copies it into
 * an ARGB pixel array for a new Bitmap. getSmallBitmap scales a logo to 40dp square so that a
 * caller can draw it over the middle of the code.
 */
package com.elrenia.shop.activity.shop.userinfo;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class EncodingHandler {
	/**
	 * Opaque ARGB colors: BLACK for set modules, WHITE for unset ones.
	 */
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;
	/** 中间logo的边长(dp) */
	private static final int LOGO_SIZE_DP = 40;

	/**
	 * 生成正方形二维码图片，纠错级别取最高，中间盖上logo仍可识别
	 * @param str 二维码内容
	 * @param widthAndHeight 边长(像素)
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// The bitmap size below is read back from the matrix itself, not taken from
		// widthAndHeight.
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at index y * width + x, which matches the
				// stride of width passed to setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 把logo缩成40dp见方，用于画在二维码中心
	 */
	public static Bitmap getSmallBitmap(Context context, Bitmap bitmap) {
		// Converts dp to pixels with rounding, e.g. at density 3.0 the value is 40 * 3.0 + 0.5 =
		// 120.5, which truncates to 120 pixels.
		int size = (int) (LOGO_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}
}
