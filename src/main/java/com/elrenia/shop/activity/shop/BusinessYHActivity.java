/*
 * Shows a pull-to-refresh list backed by BusinessYHAdapter, which starts from an empty JSON array.
 * Loading more is disabled. A refresh fetches nothing and only closes the header after a delay.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab2.BusinessYHAdapter;
import com.elrenia.shop.view.xlist.XListView;

public class BusinessYHActivity extends BaseActivity {
	private BusinessYHAdapter adapter;
	private XListView xListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_yh);
		
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// The Handler is created in the refresh callback, and it calls stopRefresh 1000 ms
				// later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						xListView.stopRefresh();
					}
				}, 1000);
			}

			public void onLoadMore() {
			}
		});
		
		JSONArray jsonArr=new JSONArray();
		adapter = new BusinessYHAdapter(getApplicationContext(), jsonArr);
		xListView.setAdapter(adapter);
	}

}
