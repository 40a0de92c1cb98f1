/*
 * Confirmation popup before deleting: ConfirmDialogPup with its prompt fixed by the no-argument
 * showDialog.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.app.Activity;

/**
 * 删除前的确认框：与 ConfirmDialogPup 相同，只是提示语固定
 */
public class DeleteDialog extends ConfirmDialogPup {

	/**
	 * An empty subinterface, so callers can name the listener type through this class.
	 */
	public interface OnPositiveClickListener extends ConfirmDialogPup.OnPositiveClickListener {
	}

	public DeleteDialog(Activity context) {
		super(context);
	}

	public void showDialog() {
		showDialog("确定删除吗？");
	}
}
