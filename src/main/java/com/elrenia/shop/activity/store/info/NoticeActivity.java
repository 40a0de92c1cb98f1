/*
 * Shows the store notice screen: onCreate inflates its layout and keeps that layout's list view in
 * mXlistView.
 */
package com.elrenia.shop.activity.store.info;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.view.xlist.XListView;

/**
 * 公告
 */
public class NoticeActivity extends BaseActivity{

	private XListView mXlistView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_notice);

		// This lookup must come after setContentView, because the list is found in that layout.
		mXlistView = (XListView) findViewById(R.id.activity_notice_xlist);
	}


}
