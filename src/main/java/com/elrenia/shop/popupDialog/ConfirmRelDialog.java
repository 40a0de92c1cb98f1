/*
 * Builds a new confirmation dialog on each showDialog call, using a custom style with no title
 * bar. The confirm button dismisses it and then calls the stored callback's onPositiveClick; the
 * cancel button only dismisses it.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrenia.shop.R;

public class ConfirmRelDialog {

	Dialog mDialog;
	Activity mactivity;
	
	private TextView msg_content;
	private TextView btn_positive;
	private TextView btn_nagitive;
	
	DialogCallback dialogCallback;
	
	public ConfirmRelDialog(Activity mactivity) {
		this.mactivity = mactivity;
	}
	
	public void showDialog(String msg,DialogCallback mdialogCallback){
		this.dialogCallback=mdialogCallback;
		mDialog=new Dialog(mactivity, R.style.MyDialogStyle);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view=View.inflate(mactivity, R.layout.dialog_confirm, null);
		msg_content=(TextView) view.findViewById(R.id.confirm_msg);
		btn_positive=(TextView) view.findViewById(R.id.confirm_txt_enter);
		btn_nagitive=(TextView) view.findViewById(R.id.confirm_txt_exit);
		
		mDialog.setContentView(view);
		// Cancelling with back dismisses without invoking the callback.
		mDialog.setCancelable(true);
		// A null or empty message leaves the layout's default text in place.
		if(msg!=null && !msg.equals("")){
			msg_content.setText(msg);
		}
		
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs; a null callback simply closes
				// it.
				mDialog.dismiss();
				if(ConfirmRelDialog.this.dialogCallback!=null){
					ConfirmRelDialog.this.dialogCallback.onPositiveClick();
				}
			}
		});
		btn_nagitive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public interface DialogCallback {
		public void onPositiveClick();
	}
}
