/*
 * Resets a password by phone number in two server calls. getCodeRequest asks for an SMS code and
 * keeps the lower-cased response and the phone it was sent to. A handler then runs a 60-second
 * countdown on the code button. submitRequest checks the form locally against those two stored
 * values. Only after that does it send the new password, closing the screen on success.
 */
package com.elrenia.shop.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity {
	Button btnCode, submit;
	EditText phoneNum, codeEdit, pwdEdit, pwdaginEdit;
	/**
	 * Expected code, lower-cased; it stays empty until a code request succeeds, and submitRequest
	 * treats empty as "no code fetched yet".
	 */
	String serverCode = "";
	/**
	 * Phone number the stored code belongs to; submitting with any other number is reported as a
	 * wrong code.
	 */
	String codePhone = "";
	private final static int maxValue = 60;
	/**
	 * Seconds left before another code can be requested; reset to maxValue when the countdown ends
	 * or is cancelled.
	 */
	private int currentValue = maxValue;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 is one tick: decrement, show, reschedule in 1000 ms. Starting at 60, the
			// first tick runs at once, so 59 replaces 60 immediately and 0 shows at about 59 s.
			// The next tick then restores the button at about 60 s.
			if (msg.what == 1) {
				if (currentValue > 0) {
					currentValue--;
					btnCode.setText("" + currentValue);
					sendEmptyMessageDelayed(1, 1000);
				} else {
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
					currentValue = maxValue;
					btnCode.setBackgroundResource(R.drawable.shape_btn_red);
				}
			} else if (msg.what == 2) {
				btnCode.setClickable(false);
				btnCode.setBackgroundResource(R.drawable.shape_bg_gray);
				btnCode.setText("" + currentValue);
				sendEmptyMessage(1);
			} else {
				this.removeMessages(1);
				this.removeMessages(2);
				btnCode.setClickable(true);
				btnCode.setText("获取验证码");
				currentValue = maxValue;
				btnCode.setBackgroundResource(R.drawable.shape_btn_red);

			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		phoneNum = (EditText) findViewById(R.id.forget_phonenum);
		codeEdit = (EditText) findViewById(R.id.forget_edit_code);
		btnCode = (Button) findViewById(R.id.forget_btn_code);
		pwdEdit = (EditText) findViewById(R.id.forget_password);
		pwdaginEdit = (EditText) findViewById(R.id.forget_password2);
		submit = (Button) findViewById(R.id.forget_next);
	}

	@Override
	protected void onDestroy() {
		// Drops queued ticks so the handler does not keep rescheduling and touching the button
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void toDetail(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_code:
			getCodeRequest();
			break;
		case R.id.forget_next:
			submitRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCodeRequest() {
		final String phoneNumStr = phoneNum.getText().toString().trim();
		if (phoneNumStr.equals("")) {
			CustomerToast.showToast(this, "请输入手机号码!");
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("telphone", phoneNumStr);
			params.put("sendType", 2);
			WebserviceUtil web = WebserviceUtil
					.getInstance(getApplicationContext());
			web.setDialogEnable(true, this);
			web.sendQequest(
					"http://203.0.113.10/shop/customer/app/getSMSCode.shtml",
					"http://203.0.113.10/shop/customer/app/getSMSCode.shtml",
					params, new WebserviceUtil.ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse,
								boolean isSuccess) {
							if (isSuccess) {
								// The response body itself becomes the expected code; lower-casing
								// it lets submitRequest compare without regard to case.
								serverCode = strResponse.toLowerCase();
								codePhone = phoneNumStr;
								// The countdown starts only on success, so a failed request leaves
								// the button usable right away.
								mHandler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onErrorResponese(WebserviceUtil.ErrorCode strError) {

						}

						@Override
						public void onRemoveListener() {
						}
					});
		}
	}

	/**
	 * 提交找回密码
	 */
	private void submitRequest() {
		String phonenumStr = phoneNum.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String password = pwdEdit.getText().toString().trim();
		String password2 = pwdaginEdit.getText().toString().trim();
		if (phonenumStr.equals("")) {
			CustomerToast.showToast(this, "请输入手机号码!");
		} else if (code.equals("")) {
			CustomerToast.showToast(this, "请输入验证码!");
		} else if (password.equals("")) {
			CustomerToast.showToast(this, "请输入新密码!");
		} else if (password2.equals("")) {
			CustomerToast.showToast(this, "请输入确认新密码!");
		} else if (serverCode == null || serverCode.equals("")) {
			CustomerToast.showToast(this, "请获取验证码!");
		} else {
			if (!password.equals(password2)) {
				CustomerToast.showToast(this, "两次输入的密码不一致!");
				pwdaginEdit.setFocusable(true);
			} else if (password.length() < 6) {
				CustomerToast.showToast(this, "密码长度太短，最少为6位数！");
			} else if (!code.toLowerCase().equals(serverCode)
					|| !phonenumStr.equals(codePhone)) {
				CustomerToast.showToast(this, "验证码错误，请重新输入！");
				codeEdit.setFocusable(true);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("telphone", phonenumStr);
				params.put("newpassword", password);
				WebserviceUtil web = WebserviceUtil
						.getInstance(getApplicationContext());
				web.setDialogEnable(true, this);
				web.sendQequest(
						"http://203.0.113.10/shop/customer/app/findpassword.shtml",
						"http://203.0.113.10/shop/customer/app/findpassword.shtml", params,
						new WebserviceUtil.ResponeseListener() {

							@Override
							public void onResultResponese(String strResponse,
									boolean isSuccess) {
								// Only a successful response closes the screen; otherwise the form
								// stays filled for another attempt.
								if (isSuccess) {
									CustomerToast.showToast(
											ForgetPasswordActivity.this,
											"找回密码成功！");
									finish();
								}

							}

							@Override
							public void onErrorResponese(WebserviceUtil.ErrorCode strError) {

							}

							@Override
							public void onRemoveListener() {

							}
						});
			}
		}

	}
}
