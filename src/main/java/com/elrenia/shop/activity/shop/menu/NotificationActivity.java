/*
 * Shows a horizontal channel strip above a notification list, both filled locally with no network
 * request. onCreate binds the views and turns off pull-to-refresh and load-more. It then calls
 * initData, which gives the strip ten labels, "菜单0" to "菜单9", and sets a NotifyAdapter on the
 * list.
 */
package com.elrenia.shop.activity.shop.menu;

import android.os.Bundle;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.NotifyAdapter;
import com.elrenia.shop.view.HorizontalScrollViewGroup;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity{
	XListView mxlistview;
	HorizontalScrollViewGroup notifyscrollView;
	
	/**
	 * Filled only by initData, which onCreate calls once, so it holds ten entries.
	 */
	List<String> channelList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificatin);
		notifyscrollView=(HorizontalScrollViewGroup)findViewById(R.id.notifyscrollView);
		mxlistview=(XListView)findViewById(R.id.notify_xlist);
		mxlistview.setPullLoadEnable(false);
		mxlistview.setPullRefreshEnable(false);
		
		initData();
	}
	
	private void initData() {
		for(int i=0;i<10;i++){
			channelList.add("菜单"+i);
		}
		notifyscrollView.setChannelList(channelList);
		
		NotifyAdapter adapter=new NotifyAdapter(getApplicationContext());
		mxlistview.setAdapter(adapter);
	}
}
