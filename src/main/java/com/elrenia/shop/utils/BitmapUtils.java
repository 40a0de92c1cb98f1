/*
 * Prepares an image file for upload. It reads the size first, picks a power-of-two sample size,
 * decodes the downscaled bitmap, compresses it to JPEG at quality 80, and returns the bytes as
 * single-line Base64.
 */
package com.elrenia.shop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片编码
 */
public class BitmapUtils {

	/** 上传图片的最长边（像素） */
	private static final int MAX_SIZE = 800;

	/**
	 * 读取图片文件，缩小到最长边不超过 800 像素，压缩为 jpg 后转为 Base64 字符串（不换行），用于上传
	 */
	public static String bitmap64(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only fills outWidth and outHeight; no pixel memory is allocated for this pass.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Doubles until both sides fit, e.g. 3000x2000 needs 4 to give 750x500; because each step
		// halves, the result can end well under 800.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// The bitmap is freed once its compressed bytes are in the stream.
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
