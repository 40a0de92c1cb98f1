/*
 * Holds one lazily created LoadingProgress whose mDialog is the most recently shown loading
 * dialog. showRoundProcessDialog builds its layout in code, a spinner above a "加载中..." label on a
 * translucent dark panel, and shows it in a Dialog styled MyProDialogStyle. dismiss closes that
 * dialog if it is still showing and clears the reference.
 */
package com.elrenia.shop.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrenia.shop.R;

/**
 * 网络请求时的加载框（全局只有一个）。mDialog为当前显示的对话框，没有显示过时为null。
 */
public class LoadingProgress {

	private static LoadingProgress instance;

	public Dialog mDialog;

	private LoadingProgress() {
	}

	public static LoadingProgress getInstance() {
		if (instance == null) {
			instance = new LoadingProgress();
		}
		return instance;
	}

	/**
	 * 在给定页面上显示一个转圈的加载框，点返回键可以取消。
	 */
	public void showRoundProcessDialog(Activity mContext) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp converted to pixels by screen density, e.g. 48 px at density 3.
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));

		ProgressBar progressBar = new ProgressBar(mContext);
		layout.addView(progressBar);

		TextView text = new TextView(mContext);
		text.setText("加载中...");
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		text.setPadding(0, pad / 2, 0, 0);
		layout.addView(text);

		mDialog = new Dialog(mContext, R.style.MyProDialogStyle);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// The reference is cleared even when the dialog was already hidden, for instance after the
		// back key cancelled it.
		mDialog = null;
	}
}
