/*
 * No real camera: frames come from setScene, otherwise a plain gray 640×480.
 */
package com.elrenia.device;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 替身：代替手机的摄像头（android.hardware.Camera 的预览画面和拍照）。
 * 没有真实摄像头，“镜头前的画面”用 setScene(Bitmap) 放上去（测试或扮演用户的一方来放），
 * 没放时摄像头看到的是一张空白灰色画面。
 * 取到的画面交给应用自己的代码处理：扫一扫用 zxing 识别，相册拍照存成图片文件。
 */
public class DeviceCamera {

	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;

	private static Bitmap scene;

	/** 把一张画面放到镜头前；null 表示镜头前什么也没有 */
	public static synchronized void setScene(Bitmap bitmap) {
		scene = bitmap;
	}

	/** 取一帧预览画面 / 拍一张照片：镜头前当前的画面 */
	public static synchronized Bitmap takeFrame() {
		if (scene != null) {
			return scene.copy(Bitmap.Config.ARGB_8888, false);
		}
		Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GRAY);
		return frame;
	}
}
