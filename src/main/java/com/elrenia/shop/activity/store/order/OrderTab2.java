/*
 * Builds a second order page: getOrderTab2 inflates the page, sets up a pull-to-refresh list with
 * a customised empty view and a share image, and wires a pull to reFrashData. Nothing here starts
 * a refresh on its own; only the user's pull does. A refresh posts pageId 1 and pageSize 10 under
 * the tag ordertab2, and a successful non-empty reply replaces the rows in dataArrays.
 * onStopRequest cancels that tag if a request was ever made.
 */
package com.elrenia.shop.activity.store.order;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.popupDialog.SharePopupWindow;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class OrderTab2{

	private XListView xList1 ;
	private View viewContainer1 ;
	Activity mActivity;
	private tabOrder1Adapter orderAdapter ;
	private JSONArray dataArrays;
	WebserviceUtil utils;

	int pageId = 1;
	int pageSize = 10;

	public View getOrderTab2(Activity mActivity) {

		this.mActivity = mActivity;
		View view1 = View.inflate(mActivity, R.layout.store_pager_customer_item, null) ;
		initView1(view1) ;
		return view1 ;
	}

	private void initView1(View view1) {
		xList1 = (XListView) view1.findViewById(R.id.pager_customer_item_xlist) ;
		viewContainer1 = view1.findViewById(R.id.pager_customer_container) ;
		xList1.setPullRefreshEnable(true) ;
		xList1.setPullLoadEnable(false);
		xList1.setDefaultView();

		// Must exist before initDefaultView reads its size and before the adapter takes a
		// reference to it.
		dataArrays = new JSONArray();
		initDefaultView();

		orderAdapter = new tabOrder1Adapter(mActivity,dataArrays) ;
		xList1.setAdapter(orderAdapter);

		xList1.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				reFrashData() ;
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void reFrashData() {
		// utils is first set here, which is why onStopRequest checks it for null.
		utils = WebserviceUtil.getInstance(mActivity.getApplicationContext()) ;
		HashMap<String, Object> params = new HashMap<String, Object>() ;
		pageId = 1 ;
		params.put("pageId", pageId+"") ;
		params.put("pageSize", pageSize+"") ;

		utils.sendQequest("http://203.0.113.10/shop/order/app/sales.shtml", "ordertab2", params, new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean isSuccess) {
				System.out.println(strResponse);
				int size = dataArrays.size() ;
				if(isSuccess){
					if(strResponse!=null && !strResponse.equals("")){
						JSONArray jsonArr = JSONArray.parseArray(strResponse) ;
						size = jsonArr.size() ;
						// size becomes the reply's length and is what stopRefresh gets; a null or
						// empty body keeps the current count and shows a toast instead.
						setFrashData(jsonArr) ;
					}else{
						CustomerToast.showToast(mActivity, "没有数据");
					}
				}
				xList1.stopRefresh(size);
			}
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				// On error the rows are kept and their count goes to stopRefresh; the adapter is
				// not notified on this path.
				xList1.stopRefresh(dataArrays.size());
			}

			@Override
			public void onRemoveListener() {
				xList1.stopRefresh();
			}
		});
	}
	public void onStopRequest(){
		if(utils != null){
			utils.stopRequestByTag("ordertab2");
		}
	}
	private void setFrashData(JSONArray jsonArr){
		// Clearing first makes a refresh replace the rows. Null elements are dropped, so 4
		// elements with one null leave 3 rows.
		dataArrays.clear() ;
		if(jsonArr != null && jsonArr.size() >0){
			for(int i=0 ;i<jsonArr.size();i++){
				JSONObject json = jsonArr.getJSONObject(i) ;
				if(json != null){
					dataArrays.add(json) ;
				}
			}
		}
		orderAdapter.notifyDataSetChanged();
	}
	private class tabOrder1Adapter extends BaseAdapter{
		Context mcontext ;
		JSONArray dataLists ;

		public tabOrder1Adapter(Context mcontext, JSONArray dataLists) {
			super();
			this.mcontext = mcontext;
			this.dataLists = dataLists;
		}

		@Override
		public int getCount() {
			// The count is fixed at 6 whatever dataLists holds, so the list always shows six rows.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh adapter_order row and ignores both position and
			// convertView.
			convertView = View.inflate(mcontext, R.layout.adapter_order, null) ;
			return convertView;
		}

	}
	private void initDefaultView(){

		// 设置空布局
		View defaultView = xList1.getDefaultView();

		ImageView defImg = (ImageView) defaultView
				.findViewById(R.id.xlist_default_img);
		TextView defText1 = (TextView) defaultView
				.findViewById(R.id.xlist_default_text1);
		TextView defText2 = (TextView) defaultView
				.findViewById(R.id.xlist_default_text2);

		defImg.setImageResource(R.drawable.empty_list);
		defText1.setTextSize(15);
		defText1.setText("你还没有相关订单");
		defText2.setText("分享店铺，获得更多成交机会");
		
		// The image is appended to the empty view at WRAP_CONTENT size. A tap opens the share
		// popup at the bottom of this page.
		ImageView defhh = new ImageView(mActivity);
		defhh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		defhh.setImageResource(R.drawable.icon);
		((ViewGroup) defaultView).addView(defhh);

		defhh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharePopupWindow popup = new SharePopupWindow(mActivity);
				popup.showAtLocation(viewContainer1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Passes the row count, which is 0 at setup time.
		xList1.reFrashDefaultView(dataArrays.size());
	
	}
}
