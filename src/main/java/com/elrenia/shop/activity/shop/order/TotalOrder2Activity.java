/*
 * Lists the customer's orders under six tabs: all orders, four order states, and returns/refunds.
 * A tab position p maps to the server orderstate p-1, so "all" is -1. The return tab loads a
 * refund list into TotalOrderReturnAdapter. Other tabs either fetch through requestData or filter
 * the cached unfiltered jsonArray by orderstate. onResume re-checks the last tab and sets
 * onresumeFlag so that tab is fetched again, and onRefresh reloads the current type.
 */
package com.elrenia.shop.activity.shop.order;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.order.TotalOrderAdapter;
import com.elrenia.shop.adapter.shop.order.TotalOrderAdapter.OrdercallBak;
import com.elrenia.shop.adapter.shop.order.TotalOrderReturnAdapter;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.HorizontalScrollViewGroup;
import com.elrenia.shop.view.HorizontalScrollViewGroup.OnTypeCheckChangeListener;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TotalOrder2Activity extends BaseActivity implements XListView.IXListViewListener{
	HorizontalScrollViewGroup hoscrollgroup;
	XListView mListView;
	 List<String> scanList;
	 /**
	  * Static, so the value is shared by all instances and outlives a single activity.
	  */
	 static int type =0;
	 int currentposition=0 ;
	 /**
	  * When true, the next state-tab change fetches from the server; requestData clears it.
	  */
	 boolean  onresumeFlag= false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		hoscrollgroup=(HorizontalScrollViewGroup) findViewById(R.id.hoscrollgroup);
		mListView=(XListView) findViewById(R.id.order_view1_list);
		scanList=new ArrayList<String>();
		scanList.add("全部");
		scanList.add("待付款");
		scanList.add("待发货");
		scanList.add("待收货");
		scanList.add("待评价");
		scanList.add("已退货/款");
		hoscrollgroup.setChannelList(scanList);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		// jsonArray is still null here, so the list starts with this adapter built on null.
		TotalOrderAdapter adapter=new TotalOrderAdapter(this, jsonArray);
		mListView.setAdapter(adapter);
		hoscrollgroup.setOnTypeCheckChangeListener(new OnTypeCheckChangeListener() {
			
			@Override
			public void checkChangeListener(int position) {
				//通过定位，判断出选择了第几个选项
				currentposition = position ;
				// The return tab refetches on every selection and leaves type at 4.
				if(position == 5){
					type =position-1;
					//表示请求退货和退款单
					requestReturn();
				
				}else{
					// Selecting the tab whose state is already current does nothing.
					if(type != position-1){
						type = position-1 ;
						// The first tab change after onResume loads from the server, and so does any
						// change while no full list is cached. Later changes filter the cached list locally.
						if(onresumeFlag || jsonArray == null){
							requestData(type);
						}else{
							
							if(type == -1){
								showOrders(jsonArray);
							}else{
								//表示只要选择的数据，切换
								JSONArray ary = new JSONArray();
								if(jsonArray != null){
									for(int i =0 ; i < jsonArray.size(); i++){
										JSONObject	obj = jsonArray.getJSONObject(i) ;
										// A missing orderstate counts as 0; a non-numeric value
										// throws NumberFormatException. For example, with type 2
										// only objects whose orderstate is "2" are kept.
										int state = Integer.parseInt(obj.getString("orderstate") == null?"0":obj.getString("orderstate")) ;
										if(state == type){
											ary.add(obj) ; 
										}
									}
								}
								showOrders(ary);
							}
								
						}
					}
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	    // type is set to the position itself, not position-1. For tab 2 that makes type 2 while
	    // the check compares against 1, so re-checking that tab is not skipped as unchanged.
	    int oldposition = currentposition;
		currentposition = 0 ;
		type =oldposition;
		onresumeFlag = true ;
		hoscrollgroup.checkitem(oldposition);
	}


	private JSONArray jsonArray;
	
	/**
	 * The parameter shadows the static type field, and its value is sent as orderstate.
	 */
	private void requestData(final int type) {
		onresumeFlag = false ;
		WebserviceUtil util = WebserviceUtil.getInstance(this.getApplicationContext());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderstate", type);

		util.setDialogEnable(true, this);
		util.sendQequest("http://203.0.113.1/shop/customer/app/order.shtml","http://203.0.113.1/shop/customer/app/order.shtml", params, new ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				mListView.stopRefresh();
				if(success){
					System.out.println(strResponse);
					// The response body must be a JSON array.
					jsonArray = JSONObject.parseArray(strResponse);
					showOrders(jsonArray);
					// Only the unfiltered (-1) response stays cached for local filtering. After
					// any other fetch the cache is null, so the next tab change fetches again.
					if(type != -1){
						jsonArray = null ;
					}
				}else{
					CustomerToast.showToast(TotalOrder2Activity.this, "获取数据失败!");
				}
			}
			
			@Override
			public void onRemoveListener() {
			}
			@Override
			public void onErrorResponese(ErrorCode error) {
				
			}			
		});
	}
	
	/** Shows the orders; confirming receipt on any of them reloads the current tab. */
	private void showOrders(JSONArray orders) {
		// A fresh adapter is built for each list. Confirming receipt calls onRefresh, which
		// fetches the current type again.
		TotalOrderAdapter adapter=new TotalOrderAdapter(TotalOrder2Activity.this, orders);
		mListView.setAdapter(adapter);
		adapter.setOrdercallBak(new OrdercallBak() {
			
			@Override
			public void confirmCallBack() {
				//需要刷新
				onRefresh();	}
		});
	}
	
	private void requestReturn() {
		WebserviceUtil util = WebserviceUtil.getInstance(this.getApplicationContext());
		util.setDialogEnable(true, this);
		// The refund list request sends no parameters.
		util.sendQequest("http://203.0.113.1/shop/customer/app/refund_list.shtml","http://203.0.113.1/shop/customer/app/refund_list.shtml", null, new ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if(success){
					System.out.println(strResponse);
					JSONArray  ary = JSONObject.parseArray(strResponse);
					TotalOrderReturnAdapter adapter=new TotalOrderReturnAdapter(TotalOrder2Activity.this, ary);
					mListView.setAdapter(adapter);
				}else{
					CustomerToast.showToast(TotalOrder2Activity.this, "获取数据失败!");
				}
			}
			
			@Override
			public void onRemoveListener() {
				
			}

			@Override
			public void onErrorResponese(ErrorCode error) {
				
			}			
		});
	}

	@Override
	public void onRefresh() {
		// While the return tab is shown, type is 4, so this fetches orders with orderstate 4.
		requestData(this.type);
	}


	@Override
	public void onLoadMore() {

	}
}
