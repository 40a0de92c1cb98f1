/*
 * Shows the about screen and puts the installed package's versionName into the version label.
 */
package com.elrenia.shop.activity.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		TextView about_version = (TextView) findViewById(R.id.about_version);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			about_version.setText("版本号：V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
