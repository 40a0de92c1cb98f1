/*
 * Edits one profile field, either the nickname or the contact number, picked by the type extra and
 * filled in with oldValue. Submitting sends the field name and the entered text to the member save
 * endpoint. On success, the same key is written into the locally stored user JSON so the cached
 * profile matches, and the screen closes.
 */
package com.elrenia.shop.activity.shop.userinfo;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;

import java.util.HashMap;

/**
 * 修改昵称,联系方式
 */
public class UpdateUserInfoActivity extends BaseActivity {
	private EditText edt;
	String title = "";
	private TextView updatetitle;
	private TextView btn_submit;
	// 0-修改昵称，1-修改联系方式
	int type = 0;
	String oldValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuserinfo);
		type = getIntent().getExtras().getInt("type");
		oldValue = getIntent().getExtras().getString("oldValue");
		updatetitle = (TextView) findViewById(R.id.update_title);
		edt = (EditText) findViewById(R.id.edt);
		btn_submit = (TextView) findViewById(R.id.btn_submit);

		edt.setText(oldValue);

		// Type 1 limits the keyboard to digits. Any type other than 0 or 1 leaves the title empty,
		// and submit then sends nothing.
		switch (type) {
		case 0:
			title = "修改昵称";
			edt.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 1:
			title = "修改联系方式";
			edt.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		default:
			break;
		}
		updatetitle.setText(title);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					requestData("nickname", edt.getText().toString());
				} else if (type == 1) {
					requestData("telphone", edt.getText().toString());
				}
			}
		});
	}

	private void requestData(final String tagName, final String value) {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Tells the server which field to change and its new value. The same tagName is used later
		// as the key in the local user JSON.
		params.put("fieldName", tagName);
		params.put("value", value);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/member/save.shtml", 
				"http://203.0.113.10/shop/customer/app/member/save.shtml", params, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onRemoveListener() {
				
			}
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// Only success updates local storage and closes the screen. On failure a message
				// is shown and the text stays so the user can try again.
				if(success){//保存成功
					Toast.makeText(UpdateUserInfoActivity.this, "修改成功！", 2000).show();
					JSONObject userInfoObj = UserInfoUtils.getUserInfoJson(getApplicationContext());
					userInfoObj.put(tagName, value);//保存当前硬盘值
					UserInfoUtils.saveUserInfoJson(getApplicationContext(), userInfoObj.toJSONString());
					finish();
				}else{
					Toast.makeText(UpdateUserInfoActivity.this, "修改失败！", 2000).show();
				}
			}
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				
			}
		});
	}

}
