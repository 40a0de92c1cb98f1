/*
 * Bottom-styled dialog whose content layout id is passed to the constructor. The layout is applied
 * in onCreate after the title bar is removed, and touches outside close the dialog.
 */
package com.elrenia.shop.popupDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elrenia.shop.R;

public class UndefinedDialog extends Dialog  {
	private Context context;
	private int resId;
	
	public UndefinedDialog(Context context,int layoutResId){
		super(context,R.style.MyDialogStyleBottom);
		this.context=context;
		this.resId=layoutResId;
		setCanceledOnTouchOutside(true);
	}
	@Override
	@SuppressLint("CutPasteId")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set only here, so views from resId can be found only after onCreate has run
		// on the first show().
		this.setContentView(resId);
	}
	
	@Override
	public View findViewById(int id) {
		// Only forwards to Dialog's lookup.
		return super.findViewById(id);
	}

}
