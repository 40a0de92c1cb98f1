/*
 * Shows the real-name authentication screen, a static page whose content comes entirely from the
 * activity_authentication layout.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 实名认证
 */
public class AuthenticationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
	}
}
