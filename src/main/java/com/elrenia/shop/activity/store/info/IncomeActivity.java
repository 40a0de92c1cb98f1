/*
 * Shows the store income screen: onCreate inflates its layout, and toDetail, a click handler that
 * takes the tapped view, switches on its id but acts on no case.
 */
package com.elrenia.shop.activity.store.info;

import android.os.Bundle;
import android.view.View;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 收益总额
 */
public class IncomeActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_income);
	}


	public void toDetail(View v){

		switch (v.getId()) {
		default:
			break;
		}
	}

}
