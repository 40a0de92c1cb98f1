/*
 * Confirmation popup for discarding edits: ConfirmDialogPup with its prompt fixed by the
 * no-argument showDialog.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.app.Activity;

/**
 * 放弃编辑前的确认框：与 ConfirmDialogPup 相同，只是提示语固定
 */
public class CancleDialog extends ConfirmDialogPup {

	/**
	 * An empty subinterface, so callers can name the listener type through this class.
	 */
	public interface OnPositiveClickListener extends ConfirmDialogPup.OnPositiveClickListener {
	}

	public CancleDialog(Activity context) {
		super(context);
	}

	public void showDialog() {
		showDialog("确定放弃本次编辑吗？");
	}
}
