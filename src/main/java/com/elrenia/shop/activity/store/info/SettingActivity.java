/*
 * Shows the store settings screen by inflating its layout in onCreate; no views are looked up or
 * wired.
 */
package com.elrenia.shop.activity.store.info;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

public class SettingActivity extends BaseActivity{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_setting);
	}
}
