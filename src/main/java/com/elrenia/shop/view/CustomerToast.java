/*
 * Keeps a single static Toast. The first call creates it from the application context; later calls
 * only swap its text and reset the short duration before show.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示：整个应用共用一个Toast，新的提示直接替换正在显示的文字，不会排队。
 */
public class CustomerToast {

	private static Toast mToast;

	public static void showToast(Context context, String text) {
		if (mToast == null) {
			// 用Application的Context创建，提示不随某个页面的关闭而失效
			mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
