/*
 * Shows a swipeable image pager with a "current/total" counter that fills in shortly after
 * creation. loadingStart posts a 200 ms task that appends six gray image views to the list given
 * to the adapter and then notifies it. The page listener keeps the counter text in step as the
 * user swipes. toDetail reacts to taps by view id, and each of its cases only shows a toast.
 */
package com.elrenia.shop.activity.store.sale;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

public class SaleDeatilActivity extends BaseActivity{

	private ViewPager viewPager;
	private TextView viewIndex;
	View view;
	
	/**
	 * Appended to only by loadingStart; its size is the total shown in the counter text.
	 */
	List<View> dataList;
	SimpleViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.store_activity_saledetail);
		
		viewPager = (ViewPager)findViewById(R.id.activity_saledetail_viewpager);
		viewIndex = (TextView)findViewById(R.id.activity_saledetail_viewindex);
		view = findViewById(R.id.activity_saledetail_tostore);
		
		dataList = new ArrayList<View>();
		adapter = new SimpleViewPagerAdapter(dataList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Converts the 0-based page to 1-based, e.g. position 2 of six pages shows "3/6".
				String str = (position + 1)+"/"+dataList.size();
				viewIndex.setText(str);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		loadingStart();
	}
	
	public void loadingStart(){
		// Created on the main thread in onCreate, so the posted task runs on the UI thread and may
		// touch views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Five pages use WRAP_CONTENT height; the sixth below uses MATCH_PARENT, giving
				// six pages in total.
				for(int i = 0;i<5;i++){
					ImageView img = new ImageView(SaleDeatilActivity.this);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					img.setLayoutParams(params);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setImageResource(R.drawable.drawable_gray);
					dataList.add(img);
				}
				ImageView img = new ImageView(SaleDeatilActivity.this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setImageResource(R.drawable.drawable_gray);
				dataList.add(img);
				
				// Sets the counter directly for the first page; with six pages it reads "1/6".
				String str = 1 +"/"+dataList.size();
				viewIndex.setText(str);
				adapter.notifyDataSetChanged();
			}
		}, 200);
	}
	
	public void toDetail(View view){
		switch (view.getId()) {
		case R.id.saledetail_tomine: //我的主页
			CustomerToast.showToast(this, "aaa");
			break;
		case R.id.activity_saledetail_tostore: //进入店铺 
			CustomerToast.showToast(this, "activity_saledetail_tostore");
			break;
		}
	}
	
}
