/*
 * Password-change form that checks its three fields locally before posting the old and new
 * passwords to the server. Submitting runs requestData, which stops at the first failed check with
 * a toast. A successful reply ends the session and sends the user to the login screen, so the next
 * login must use the new password.
 */
package com.elrenia.shop.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity {

	EditText oldpwd,newpwd,newpwd2;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		oldpwd = (EditText) findViewById(R.id.update_oldpwd);
		newpwd = (EditText) findViewById(R.id.update_newpwd);
		newpwd2 = (EditText) findViewById(R.id.update_newpwd2);
		submit = (Button) findViewById(R.id.update_btn);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	/**
	 * Checks run in a fixed order and the first failure wins: empty old password, empty new
	 * password, mismatched confirmation, new equal to old, then fewer than 6 characters. For
	 * example, new "12345" with confirmation "12346" reports the mismatch, not the length.
	 */
	private void requestData(){
		String oldpwdStr = oldpwd.getText().toString();
		String newPwdStr = newpwd.getText().toString();
		String newpwdStr2 = newpwd2.getText().toString();
		if(oldpwdStr.equals("")){
			CustomerToast.showToast(this, "请输入原始密码！");
			return;
		}else if(newPwdStr.equals("")){
			CustomerToast.showToast(this, "新密码不能为空！");
			return;
		}else if(!newPwdStr.equals(newpwdStr2)){
			CustomerToast.showToast(this, "两次输入的新密码不一致!");
			return;
		}else if(oldpwdStr.equals(newPwdStr)){
			CustomerToast.showToast(this, "新密码和旧密码一样，不能修改!");
			return;
		}else if(newPwdStr.length()<6){
			CustomerToast.showToast(this, "密码最少为6位!");
			return;
		}
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oldpassword", oldpwdStr);
		params.put("newpassword", newPwdStr);
		
		utils.sendQequest("http://203.0.113.10/shop/customer/app/changePassword.shtml", "http://203.0.113.10/shop/customer/app/changePassword.shtml", params, new ResponeseListener() {
			
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if(success){
					// Logging out before opening LoginActivity discards the session that was tied
					// to the old password; finish removes this form from the back stack.
					CustomerToast.showToast(UpdatePwdActivity.this, "修改密码成功，请重新登录！");
					UserInfoUtils.loginOut(getApplicationContext());
					HelpUtils.gotoActivity(UpdatePwdActivity.this, LoginActivity.class);
					finish();
				}else{
					// Any unsuccessful reply gets the same generic failure text; the server's body
					// is not shown.
					CustomerToast.showToast(UpdatePwdActivity.this, "修改密码失败！");
				}
			}
			
			@Override
			public void onErrorResponese(ErrorCode error) {
				
			}
			
			@Override
			public void onRemoveListener() {
				
			}
		});
	}
}
