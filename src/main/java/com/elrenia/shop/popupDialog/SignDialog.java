/*
 * Daily sign-in dialog that records, per user and per day, whether sign-in was done. The flag
 * lives in a private SharedPreferences file keyed by user id plus the current date string.
 * showDialog must run first: it creates the dialog, loads uid and the preferences, and sets the
 * button label from the stored flag. A button click either shows an already-signed toast or calls
 * requestSign. requestSign posts to the server and, on a successful response, stores the flag and
 * notifies the SignCallBack.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;

public class SignDialog {

	Activity mActivity;
	Dialog mDialog;
	ImageView closeTxt;
	Button btnSubmit;
	/**
	 * Set by showDialog and called from requestSign only after a successful response.
	 */
	SignCallBack signCallBack;
	private String uid;
	private SharedPreferences signPreferences;

	public SignDialog(Activity activity) {
		super();
		this.mActivity = activity;
	}

	/**
	 * Builds a fresh Dialog and views on each call, replacing the previous fields.
	 */
	public void showDialog(SignCallBack signCallBack) {
		this.signCallBack = signCallBack;
		mDialog = new Dialog(mActivity, R.style.MyProDialogStyle);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mActivity, R.layout.dialog_sign, null);
		closeTxt = (ImageView) view.findViewById(R.id.sign_close);
		btnSubmit = (Button) view.findViewById(R.id.sign_btn);
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();

		// 使用比例设置
		int useWidth = (int) (UnitTools.getScreenWidth(mActivity) * 0.7);
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
		p.width = useWidth;
		p.height = useWidth;
		mDialog.getWindow().setAttributes(p);
		closeTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		uid = UserInfoUtils.getUserId(mActivity);
		signPreferences = mActivity.getSharedPreferences("SignInfo",
				Context.MODE_PRIVATE);
		String localDate = DateTimeUtil.getStringDate().trim();
		// The key is uid concatenated with today's date string; a missing key reads as not signed.
		boolean flag = signPreferences.getBoolean(uid + localDate, false);
		if (flag) {
			btnSubmit.setText("已 签 到");
			btnSubmit.setClickable(false);
		}else{
			btnSubmit.setClickable(true);
			btnSubmit.setText("签    到");
		}
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start a second request while one is
				// pending. The already-signed branch, the response handler and onRemoveListener
				// re-enable it.
				btnSubmit.setEnabled(false);
				String localDate = DateTimeUtil.getStringDate().trim();
				// Read again at click time, so a flag stored after the dialog opened is seen here.
				boolean flag = signPreferences.getBoolean(uid + localDate,
						false);
				if (!flag) {
					requestSign();
				}else{
					btnSubmit.setEnabled(true);
					CustomerToast.showToast(mActivity, "今日已签到!");
					mDialog.dismiss();
				}
				
			}
		});
	}

	private void requestSign() {
		WebserviceUtil instance = WebserviceUtil.getInstance(mActivity);
		instance.setDialogEnable(true, mActivity);
		instance.sendQequest("http://203.0.113.10//shop/customer/app/everyOneSign.shtml", null, null,
				new ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean flag) {
						if (flag) {
							int code = JSONObject.parseObject(strResponse)
									.getIntValue("code");
							// Code 0 gets the success toast and any other code gets the
							// already-signed toast. Both store the flag and call back.
							if (code == 0) {
								CustomerToast.showToast(mActivity, "签到成功!");
							}else{
								CustomerToast.showToast(mActivity, "今天已签到!");
							}
							// The date is taken again at response time, so the key matches the day
							// the response arrives.
							String localDate = DateTimeUtil.getStringDate()
									.trim();
							signPreferences
									.edit()
									.putBoolean(uid + localDate, true)
									.commit();
							btnSubmit.setText("已 签 到");
							signCallBack.callBack();
						}
						// Runs whether or not the request succeeded, so a failed request also
						// closes the dialog.
						btnSubmit.setEnabled(true);
						mDialog.dismiss();
					}

					@Override
					public void onRemoveListener() {
						// Re-enables the button without closing the dialog.
						btnSubmit.setEnabled(true);
					}

					@Override
					public void onErrorResponese(ErrorCode errorCode) {
					}
				});
	}

	public interface SignCallBack {
		public void callBack();
	}

}
