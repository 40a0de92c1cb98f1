/*
 * Registers a phone number and password in two server calls. getRegisterCode asks for an SMS code,
 * disables the code button, and keeps the lower-cased response as the expected code. A handler
 * then counts the button down for 60 seconds. registerUser runs ordered local checks against that
 * code and the phone it was requested for, and only then posts phone and password. A successful
 * registration closes the screen.
 */
package com.elrenia.shop.activity.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	Button btnRegister, btnNext;
	private EditText phoneEdit, codeEdit, passwrodEdit, password2;
	/**
	 * Phone number as it was at the last code request; registerUser rejects a submit if the field
	 * no longer matches it.
	 */
	private String userPhoneNum = "";
	/**
	 * Emptied at the start of every code request, so an older code stops matching as soon as a new
	 * one is asked for.
	 */
	String serverCode = "";
	TextView xieyi;

	/**
	 * Handles the code request. Success stores the code and starts the countdown. A failure, an
	 * error or a removal re-enables the button that getRegisterCode disabled.
	 */
	WebserviceUtil.ResponeseListener resListener = new WebserviceUtil.ResponeseListener() {

		@Override
		public void onResultResponese(String strResponse, boolean isSuccess) {
			if (isSuccess) {
				serverCode = strResponse.toLowerCase();
				mHandler.sendEmptyMessage(2);
			} else {
				btnRegister.setClickable(true);
			}
		}

		@Override
		public void onErrorResponese(WebserviceUtil.ErrorCode strError) {
			btnRegister.setClickable(true);
		}

		@Override
		public void onRemoveListener() {
			btnRegister.setClickable(true);
		}
	};
	/**
	 * Handles the register call; only a successful result acts, toasting and closing the screen.
	 */
	private WebserviceUtil.ResponeseListener myResponsListener = new WebserviceUtil.ResponeseListener() {
		@Override
		public void onResultResponese(String strResponse, boolean isSuccess) {
			if (isSuccess) {
				CustomerToast.showToast(RegisterActivity.this, "注册成功！");
				finish();
			}
		}

		@Override
		public void onErrorResponese(WebserviceUtil.ErrorCode strError) {
			System.out.println(strError);
		}

		@Override
		public void onRemoveListener() {
		}
	};
	private final static int maxValue = 60;
	private int currentValue = maxValue;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Same protocol as the tick loop: 1 ticks down each 1000 ms, 2 starts the countdown,
			// anything else resets. From 60, 59 replaces 60 at once and the button returns at
			// about 60 s.
			if (msg.what == 1) {
				if (currentValue > 0) {
					currentValue--;
					btnRegister.setText("" + currentValue);
					sendEmptyMessageDelayed(1, 1000);
				} else {
					btnRegister.setClickable(true);
					btnRegister.setText("获取验证码");
					currentValue = maxValue;
					btnRegister.setBackgroundResource(R.drawable.shape_btn_red);
				}
			} else if (msg.what == 2) {
				btnRegister.setClickable(false);
				btnRegister.setBackgroundResource(R.drawable.shape_bg_gray);
				btnRegister.setText("" + currentValue);
				sendEmptyMessage(1);
			} else {
				this.removeMessages(1);
				this.removeMessages(2);
				btnRegister.setClickable(true);
				btnRegister.setText("获取验证码");
				currentValue = maxValue;
				btnRegister.setBackgroundResource(R.drawable.shape_btn_red);
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		btnRegister = (Button) findViewById(R.id.register_btn_code);
		btnNext = (Button) findViewById(R.id.register_next);
		phoneEdit = (EditText) findViewById(R.id.register_phonenum);
		codeEdit = (EditText) findViewById(R.id.register_edit_code);
		passwrodEdit = (EditText) findViewById(R.id.register_password);
		password2 = (EditText) findViewById(R.id.register_password2);
		xieyi = (TextView) findViewById(R.id.xieyi);
		// Underlines the agreement text; tapping it opens AgreementActivity.
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpUtils.gotoActivity(RegisterActivity.this, AgreementActivity.class);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the countdown does not outlive the activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void toDetail(View view) {
		switch (view.getId()) {
		case R.id.register_btn_code:
			getRegisterCode();
			break;
		case R.id.register_next:
			registerUser();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码的请求
	 */
	private void getRegisterCode() {
		// Cleared before the empty-phone check, so even a rejected tap discards a code fetched
		// earlier.
		serverCode = "";
		HashMap<String, Object> params = new HashMap<String, Object>();
		userPhoneNum = phoneEdit.getText().toString().trim();
		if (userPhoneNum.equals("")) {
			CustomerToast.showToast(getBaseContext(), "请输入您的手机号码！");
		} else {
			hideSoftInput(phoneEdit);
			params.put("telphone", userPhoneNum);
			WebserviceUtil web = WebserviceUtil
					.getInstance(getApplicationContext());
			web.setDialogEnable(true, this);
			web.setMsgFlag(true);
			web.sendQequest("http://203.0.113.10/shop/customer/app/getSMSCode.shtml",
					"http://203.0.113.10/shop/customer/app/getSMSCode.shtml", params,
					resListener);
			// Disabled right after sending, before any response, so repeated taps cannot send
			// duplicates; resListener or the countdown's end re-enables it.
			btnRegister.setClickable(false);
		}
	}

	/**
	 * 输入校验
	 */
	private void registerUser() {
		String telphone = phoneEdit.getText().toString().trim();
		String passwrod = passwrodEdit.getText().toString().trim();
		// Lower-cased here to match the lower-cased serverCode, making the code check
		// case-insensitive.
		String userCode = codeEdit.getText().toString().trim().toLowerCase();
		String scondPass = password2.getText().toString().trim();
		// Checks stop at the first failure. For example, matching five-character passwords get the
		// length message even when no code was fetched.
		if (telphone.equals("") || passwrod.equals("")) {
			CustomerToast.showToast(getBaseContext(), "请输入您的手机号码或密码！");
		} else if (scondPass.equals("")) {
			CustomerToast.showToast(getBaseContext(), "请再次输入密码！");
		} else if (!passwrod.equals(scondPass)) {
			CustomerToast.showToast(getBaseContext(), "两次输入的密码不一致，请重新输入!");
			// Only the confirmation field is cleared, leaving the first password for the user to
			// re-confirm.
			password2.setText("");
		} else if (passwrod.length() < 6) {
			CustomerToast.showToast(getBaseContext(), "密码最少不能小于6位!");
		} else if (serverCode == null || serverCode.trim().equals("")) {
			CustomerToast.showToast(getBaseContext(), "请先获取验证码！");
		} else if (!userPhoneNum.equals(telphone)) {
			CustomerToast.showToast(getBaseContext(), "修改手机号码后，请重新获取验证码！");
		} else if (userCode.equals("") || !userCode.equals(serverCode)) {
			CustomerToast.showToast(getBaseContext(), "请输入正确的验证码！");
		} else {
			HashMap<String, Object> hashparams = new HashMap<String, Object>();
			hashparams.put("telphone", telphone);
			hashparams.put("password", passwrod);
			WebserviceUtil web = WebserviceUtil
					.getInstance(getApplicationContext());
			web.setDialogEnable(true, this);
			web.sendQequest("http://203.0.113.10/shop/customer/app/register.shtml",
					"http://203.0.113.10/shop/customer/app/register.shtml", hashparams,
					myResponsListener);
		}
	}
}
