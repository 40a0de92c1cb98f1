/*
 * Builds the user's invite QR code when the screen opens. The code holds an invite link that
 * contains the user id, is sized to 80% of the screen width, has the app icon drawn at its center,
 * and is shown in an image view.
 */
package com.elrenia.shop.activity.shop.userinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;

/**
 * 我的二维码
 * 
 * 
 */
public class QrcodeActivity extends BaseActivity {

	ImageView qrImgImageView;
	int screenWidth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		screenWidth = UnitTools.getScreenWidth(getApplicationContext());
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

		String contentString = "http://www.shop.example/shop/customer/invite"+UserInfoUtils.getUserId(getApplicationContext())+".shtml";
		try {
			// On a screen 1080 pixels wide, the code is 864 pixels.
			int bitmapwidth = (int)(screenWidth*0.8);
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, bitmapwidth);
			Bitmap lBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			Bitmap logoBmp = EncodingHandler.getSmallBitmap(getApplication(), lBmp);
			// A new bitmap is drawn so the logo can sit on top. The logo's offsets are half the
			// code minus half the logo, for example 864/2 - 100/2 = 382 for a 100-pixel logo.
			Bitmap bitmap = Bitmap.createBitmap(qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
			// 在二维码中心绘制logo
			canvas.drawBitmap(logoBmp, qrCodeBitmap.getWidth() / 2-logoBmp.getWidth()/2, qrCodeBitmap.getHeight() / 2-logoBmp.getHeight()/2,null);
			qrImgImageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
