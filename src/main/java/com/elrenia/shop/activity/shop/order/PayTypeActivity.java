/*
 * Lets the user choose when deliveries may arrive from three radio buttons and hands the choice
 * back to the caller. The checked button's label text is kept in shipDay. Pressing back returns
 * RESULT_OK with shipDay in an extra of the same name.
 */
package com.elrenia.shop.activity.shop.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 送货日期选择界面
 */
public class PayTypeActivity extends BaseActivity{
	
	RadioGroup group_songhuo;
	
	String shipDay = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paytype);
		group_songhuo = (RadioGroup)findViewById(R.id.group_songhuo);
		group_songhuo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				
				case R.id.songhuo_ry:
					shipDay = "任意日期";
					break;
					
				case R.id.songhuo_gzr:
					shipDay = "仅工作日";
					break;
				
				case R.id.songhuo_xxr:
					shipDay = "仅休息日";
					break;

				default:
					break;
				}
			}
		});
		
		// Checking the default here fires the listener, so shipDay is already 任意日期 if the user
		// backs out without choosing.
		group_songhuo.check(R.id.songhuo_ry);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("shipDay", shipDay);
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
	
	
}
