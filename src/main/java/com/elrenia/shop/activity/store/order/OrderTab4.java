/*
 * Builds a pull-to-refresh order list page for a host activity and fills it from a paged sales
 * request. getOrderTab4 must run first, because it stores the activity and inflates the layout
 * that initView1 wires up. A pull gesture then calls reFrashData, and its response goes through
 * setFrashData into the JSONArray the adapter was built with. onStopRequest cancels that request
 * by the same tag it was sent with.
 */
package com.elrenia.shop.activity.store.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class OrderTab4 {

	Activity mActivity;
	
	private View viewContainer1;  //获取数据的时候的Container，无用的布局
	private XListView xList1;
	
	private tabOrder1Adapter orderAdapter;
	/**
	 * Created once in initView1 and handed to the adapter; it is cleared and refilled in place,
	 * never replaced, so the adapter keeps pointing at the current rows.
	 */
	private JSONArray dataArrays;
	/**
	 * Set only on the first refresh, so onStopRequest does nothing until a request has been sent.
	 */
	private WebserviceUtil utils;
	
	int pageId = 1;   //请求页码
	int pageSize = 10; //一页条目
	
	public View getOrderTab4(Activity activity){
		mActivity = activity;
		View view1 = View.inflate(mActivity, R.layout.store_pager_customer_item, null);
		initView1(view1);
		return view1;
	}

	private void initView1(View view1){
		xList1 = (XListView)view1.findViewById(R.id.pager_customer_item_xlist);
		viewContainer1 = view1.findViewById(R.id.pager_customer_container);
		// Only pull-down refresh is enabled; onLoadMore is empty, so no page after the first is
		// ever requested.
		xList1.setPullRefreshEnable(true);
		xList1.setPullLoadEnable(false);
		
		xList1.setDefaultView();   //加载默认图片
		dataArrays = new JSONArray();
		orderAdapter = new tabOrder1Adapter(mActivity, dataArrays);
		
		xList1.setAdapter(orderAdapter);
		
		xList1.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				reFrashData();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
	}
	
	private void reFrashData() {
		utils = WebserviceUtil.getInstance(mActivity.getApplicationContext());
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Every refresh restarts at page 1, and both values are sent as strings, e.g. pageId "1"
		// and pageSize "10".
		pageId = 1;
		params.put("pageId", pageId+"");
		params.put("pageSize", pageSize+"");
		
		// The "ordertab4" tag is what onStopRequest passes to stopRequestByTag to cancel this
		// call.
		utils.sendQequest("http://203.0.113.10/shop/order/app/sales.shtml", "ordertab4", params, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean isSuccess) {
				System.out.println(strResponse);
				// A successful but empty body leaves the list unchanged and shows a toast; a
				// failed one goes straight to stopRefresh.
				if(isSuccess){
					if(strResponse != null && !strResponse.equals("")){
						JSONArray jsonArr = JSONArray.parseArray(strResponse);
						int arrLength = jsonArr.size();
						setFrashData(jsonArr);
					}else {
						CustomerToast.showToast(mActivity, "没有数据");
					}
					
				}
				// stopRefresh runs in each of the three callbacks, including error and listener
				// removal, so the refresh header closes whichever way the request ends.
				xList1.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				xList1.stopRefresh();
			}
			
			@Override
			public void onRemoveListener() {
				xList1.stopRefresh();
			}
		});
		
	}
	
	public void onStopRequest(){
		if(utils != null)
			utils.stopRequestByTag("ordertab4");
	}

	private void setFrashData(JSONArray jsonArr) {
		// Clears before checking the input, so a null or empty array empties the list; null
		// entries are dropped, e.g. three objects with one null leave two rows.
		dataArrays.clear();
		if(jsonArr != null && jsonArr.size()>0){
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				if(json != null){
					dataArrays.add(json);
				}
			}
		}
		orderAdapter.notifyDataSetChanged();
	}
	
	private class tabOrder1Adapter extends BaseAdapter{
		Context mcontext;
		JSONArray dataLists;
		
		public tabOrder1Adapter(Context context,JSONArray jsonArray){
			this.mcontext = context;
			this.dataLists = jsonArray;
		}
		
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return View.inflate(mcontext, R.layout.adapter_order, null);
		}
		
	}
}
