/*
 * Logs a user in with phone number and password. Before checking the form it logs out any
 * authenticated chat session, then posts the credentials. On success it stores the returned user
 * JSON and the password and closes. On failure it toasts the response's "msg" field. isrequest
 * links the request to the back key: while it is set, back cancels the request instead of leaving.
 * Emptying the username field also clears the password through the handler.
 */
package com.elrenia.shop.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.chat.smack.SmackImpl;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ScaleImageView;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	private EditText userNameEdit, passwrodEdit;
	ScaleImageView imgtop;
	/**
	 * Message 1 empties the password field; sent from the username watcher.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				passwrodEdit.setText("");
			}
		};
	};
	/**
	 * Set just before sending and cleared in each of the three listener callbacks; onBackPressed
	 * reads it.
	 */
	boolean isrequest = false;
	/**
	 * Assigned just after isrequest is set, so it holds a value whenever onBackPressed uses it.
	 */
	WebserviceUtil utils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userNameEdit = (EditText) findViewById(R.id.login_username);
		passwrodEdit = (EditText) findViewById(R.id.login_password);
		imgtop = (ScaleImageView) findViewById(R.id.imgtop);
		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Tests the whole field, not the edit, so the password clears whenever an edit
				// leaves the username empty.
				if (userNameEdit.getText().toString().equals("")) {
					mhandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// getExtras() returns null when the activity starts without extras; the catch absorbs that
		// and the fields keep their defaults.
		try {
			String uid = getIntent().getExtras().getString("phoneNum");
			if (uid != null && !uid.equals("")) {
				userNameEdit.setText(uid);
				passwrodEdit.setText("");
			}
		} catch (Exception e) {

		}
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs on every gain of focus, not only the first.
			imgtop.setBound(true, 192, 60);
		}
	}


	public void toDetail(View view) {
		switch (view.getId()) {
		case R.id.login_registe:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.login_tologin:
			login();
			break;
		case R.id.login_forgetpassword:
			HelpUtils.gotoActivity(this, ForgetPasswordActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 输入校验
	 */
	private void login() {
		// Happens before input is checked, so even a tap with an empty form ends an authenticated
		// chat session.
		SmackImpl impl = SmackImpl.getInstance(getApplicationContext());
		if(impl.isAuthenticated()){
			impl.Loginout();
		}
		String telphone = userNameEdit.getText().toString().trim();
		final String password = passwrodEdit.getText().toString().trim();
		if (telphone.equals("")) {
			CustomerToast.showToast(LoginActivity.this, "用户名不能为空！！");
		} else if (password.equals("")) {
			CustomerToast.showToast(LoginActivity.this, "密码不能为空！");
		} else {
			reqeustData(telphone, password);
		}
	}

	/**
	 * 登录请求
	 */
	private void reqeustData(String telphone, final String password) {
		isrequest = true;
		utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("telphone", telphone);
		params.put("password", password);
		utils.setMsgFlag(true);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/login.shtml",
				"http://203.0.113.10/shop/customer/app/login.shtml", params,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse,
							boolean isSuccess) {
						// Cleared first so the back key leaves normally again, whatever the
						// outcome.
						isrequest = false;
						if (isSuccess) {
							UserInfoUtils.saveUserInfoJson(LoginActivity.this,
									strResponse);
							UserInfoUtils.savePassword(LoginActivity.this,
									password);
							finish();
						} else {
							// A failure body is parsed as JSON and its "msg" shown; an empty or
							// null body shows no toast.
							if (strResponse != null && !strResponse.equals("")) {
								String msg = JSONObject
										.parseObject(strResponse).getString(
												"msg");
								CustomerToast.showToast(LoginActivity.this, msg);
							}
							System.out.println(strResponse);
						}
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode strError) {
						isrequest = false;
					}

					@Override
					public void onRemoveListener() {
						isrequest = false;
					}

				});

	}

	@Override
	public void onBackPressed() {
		if (isrequest) {
			// Cancels using the same string passed to sendQequest for this request; the activity
			// stays open.
			utils.stopRequestByTag("http://203.0.113.10/shop/customer/app/login.shtml");
		} else {
			super.onBackPressed();
		}
	}

}
