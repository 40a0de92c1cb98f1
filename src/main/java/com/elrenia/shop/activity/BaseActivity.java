/*
 * Base screen class that the activities here extend. onCreate opens the private "config"
 * preferences into sp, back closes the screen with a slide animation, hideSoftInput closes the
 * keyboard for a given field, and requestLocation fills mLocation later from a listener.
 */
package com.elrenia.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elrenia.device.DeviceLocation;
import com.elrenia.shop.R;

/**
 * 所有界面的基类：返回、隐藏软键盘、配置存储和定位
 */
public class BaseActivity extends Activity {

	/** 应用配置（如 currMain：进入主页时显示的 tab） */
	public SharedPreferences sp;

	/** 最近一次定位结果，requestLocation 之后异步填入，之前为 null */
	public DeviceLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sp stays null until this runs, so subclasses must call super.onCreate before reading it.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * 标题栏返回按钮（布局 android:onClick="back"）
	 */
	public void back(View v) {
		finish();
		// Called right after finish so the closing transition uses these two animations instead of
		// the default one.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 开始定位，结果保存到 mLocation
	 */
	public void requestLocation() {
		DeviceLocation.request(new DeviceLocation.OnLocationListener() {
			@Override
			public void onLocation(DeviceLocation location) {
				// Filled only when the listener fires, so reading mLocation right after
				// requestLocation can still give null or an older result.
				mLocation = location;
			}
		});
	}
}
