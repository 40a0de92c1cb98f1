/*
 * Runs a scan loop on the main thread while the screen is in the foreground. Each pass takes a
 * camera frame, shows it in the preview and tries to decode a barcode from it with ZXing. A failed
 * pass reposts itself after SCAN_INTERVAL, and the first success stops the loop and finishes with
 * the decoded text. onResume starts the loop and onPause stops it; the scanning flag catches a
 * pass that was already queued.
 */
package com.elrenia.shop.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.device.DeviceCamera;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 扫一扫：不断取摄像头画面用zxing识别二维码/条形码，
 * 识别成功后把内容放在"Code"里返回(RESULT_OK)
 */
public class CaptureActivity extends Activity {

	/** 两次取景的间隔(毫秒) */
	private static final long SCAN_INTERVAL = 500L;

	private ImageView cameraPreview;
	private MultiFormatReader multiFormatReader;
	private Handler handler = new Handler();
	private boolean scanning = false;

	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			if (!scanning) {
				return;
			}
			Bitmap frame = DeviceCamera.takeFrame();
			cameraPreview.setImageBitmap(frame);
			Result result = decode(frame);
			if (result != null) {
				handleDecode(result);
			} else {
				handler.postDelayed(this, SCAN_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbarcapture);
		cameraPreview = (ImageView) findViewById(R.id.cameraPreview);

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Hint for decoding text content; decodeWithState uses the hints set here on every frame.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanning = true;
		handler.post(scanRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanning = false;
		handler.removeCallbacks(scanRunnable);
	}

	/**
	 * 标题栏返回：不带结果关闭
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 识别一帧，没有码时返回null
	 */
	private Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Copies the frame's ARGB pixels row by row, with the stride equal to the width, into one
		// array of width*height.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return multiFormatReader.decodeWithState(bitmap);
		} catch (NotFoundException e) {
			return null;
		} finally {
			// Resets the reader after each frame, whether a code was found or not, so state from
			// one frame does not carry into the next.
			multiFormatReader.reset();
		}
	}

	/**
	 * 识别成功，返回结果
	 */
	private void handleDecode(Result result) {
		// Clearing the flag first keeps any queued pass from taking another frame after finish.
		scanning = false;
		Intent intent = new Intent();
		intent.putExtra("Code", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
