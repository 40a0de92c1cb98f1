/*
 * Builds thumbnail URLs from an image path and shows or hides the soft keyboard for an EditText.
 * The four fixed-size helpers delegate to getImgUrl, which inserts "_width_height" before the
 * extension. The keyboard helpers go through the InputMethodManager system service.
 */
package com.elrenia.shop.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 图片缩略图地址和软键盘
 */
public class GlobalUtil {

	/** 50x50 缩略图 */
	public static String getImgUrl50_50(String path) {
		return getImgUrl(path, 50, 50);
	}

	/** 100x100 缩略图 */
	public static String getImgUrl100_100(String path) {
		return getImgUrl(path, 100, 100);
	}

	/** 150x150 缩略图 */
	public static String getImgUrl150_150(String path) {
		return getImgUrl(path, 150, 150);
	}

	/** 320x320 缩略图 */
	public static String getImgUrl320_320(String path) {
		return getImgUrl(path, 320, 320);
	}

	/**
	 * 图片服务器的缩略图与原图同目录，文件名后加“_宽_高”，扩展名不变：
	 * upload/a/b.jpg → upload/a/b_100_100.jpg，无扩展名时直接在末尾加。空地址原样返回。
	 */
	private static String getImgUrl(String path, int width, int height) {
		if (path == null || path.equals("")) {
			return path;
		}
		String size = "_" + width + "_" + height;
		int dot = path.lastIndexOf(".");
		// Comparing with the last "/" keeps a dot in a directory name from being taken as the
		// extension: in "img.v2/photo" the last dot comes before the slash, so the result is
		// "img.v2/photo_50_50". With neither a dot nor a slash, -1 > -1 is false and the suffix is
		// appended.
		if (dot > path.lastIndexOf("/")) {
			return path.substring(0, dot) + size + path.substring(dot);
		}
		return path + size;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 输入框获取焦点并弹出软键盘；界面还没显示时等输入框显示后再弹出
	 */
	public static void showKeyboard(Context context, final EditText editText) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// showSoftInput is posted to the view's message queue, so it runs after the current pass,
		// once requestFocus has taken effect.
		editText.post(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
