/*
 * Shows the user registration agreement, a static screen whose content comes entirely from the
 * activity_agreement layout.
 */
package com.elrenia.shop.activity.login;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 用户注册协议
 */
public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}
}
