/*
 * Builds a bank card screen of two swipeable pages. initPager inflates two list pages, each filled
 * with the same four fixed bank names, and hands them to a SimpleViewPagerAdapter on the
 * ViewPager. MyListAdapter turns each name into a row through the shared ViewHolder helper. The
 * RadioGroup is looked up in onCreate, but no code here attaches a listener to it.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BankcardActivity extends BaseActivity {

	RadioGroup bankcard_group;
	ViewPager mViewpager;
	/**
	 * The order of views in this list is the page order, so the page from initView1 is page 0.
	 */
	List<View> viewList = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		bankcard_group =(RadioGroup) findViewById(R.id.bankcard_group);
		mViewpager = (ViewPager) findViewById(R.id.bankcardViewpager);
		// Must run after mViewpager is assigned, because initPager sets the adapter on it.
		initPager();
	}
	
	private void initPager(){
		viewList.add(initView1());
		viewList.add(initView2());
		
		SimpleViewPagerAdapter adaptr = new SimpleViewPagerAdapter(viewList);
		mViewpager.setAdapter(adaptr);
		
	}
	private View initView1(){
		View view = View.inflate(getApplicationContext(), R.layout.view_singlelist, null);
		ListView mlistview =(ListView) view.findViewById(R.id.single_list);
		List<String> mdataList =new ArrayList<String>();
		mdataList.add("中国银行");
		mdataList.add("工商银行");
		mdataList.add("建设银行");
		mdataList.add("招商银行");
		MyListAdapter adapter = new MyListAdapter(mdataList);
		mlistview.setAdapter(adapter);
		return view;
	}
	private View initView2(){
		View view = View.inflate(getApplicationContext(), R.layout.view_singlelist, null);
		ListView mlistview =(ListView) view.findViewById(R.id.single_list);
		List<String> mdataList =new ArrayList<String>();
		mdataList.add("中国银行");
		mdataList.add("工商银行");
		mdataList.add("建设银行");
		mdataList.add("招商银行");
		MyListAdapter adapter = new MyListAdapter(mdataList);
		mlistview.setAdapter(adapter);
		return view;
	}
	/**
	 * Adapter over a list of bank names, each shown in the bank_name text of one adapter_bankcard
	 * row.
	 */
	private class MyListAdapter extends BaseAdapter{
		List<String> dataList;
		public MyListAdapter(List<String> dataList){
			this.dataList =dataList;
		}
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return dataList == null ? 0 : dataList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the name, so callers wanting the bank name must read
			// dataList themselves.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passes convertView and the row layout to ViewHolder.get and returns that holder's
			// view as the row.
			ViewHolder holder =ViewHolder.get(getApplicationContext(), convertView, parent, R.layout.adapter_bankcard, position);
			TextView txt =(TextView) holder.getView(R.id.bank_name);
			txt.setText(dataList.get(position));
			return holder.getConvertView();
		}
		
	}
}
