/*
 * Shows the payment password screen by inflating its layout; nothing else happens here.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

public class PaypasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypasswrod);
	}
}
