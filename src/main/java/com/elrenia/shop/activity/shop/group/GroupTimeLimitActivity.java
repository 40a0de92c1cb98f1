/*
 * Lists crowd-funded group buys under three tabs. Two tabs share one endpoint and differ only by
 * grouponStatus; the third loads vote entries from another endpoint. loadUrl and grouponStatus
 * hold the current tab's choice and both request methods read them, and the response callbacks
 * compare loadUrl to pick the list key and adapter. requestData replaces the list and resets
 * paging and the time counter, requestDataPage appends further pages, and mHandler feeds elapsed
 * seconds to the group-buy adapter every second.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.group.GroupBuyAdapter;
import com.elrenia.shop.adapter.shop.group.GroupZcVoteAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class GroupTimeLimitActivity extends BaseActivity{
	private XListView xListView;
	private GroupBuyAdapter adapter;
	private GroupZcVoteAdapter voteAdapter;
	private RadioGroup radioGroup;
	private int pageId = 1;
	private JSONArray jsonArr;
	private String loadUrl = "http://203.0.113.10/shop/customer/app/grouponZC.shtml";
	private int grouponStatus=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_timelimit);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab switches pass true so a progress dialog shows. The vote tab leaves
				// grouponStatus at whatever the last group-buy tab set.
				switch (checkedId) {
				case R.id.radio1:
					loadUrl = "http://203.0.113.10/shop/customer/app/grouponZC.shtml";
					grouponStatus=0;
					requestData(true);
					break;
				case R.id.radio2:
					loadUrl = "http://203.0.113.10/shop/customer/app/grouponZC.shtml";
					grouponStatus=-1;
					requestData(true);
					break;
				case R.id.radio3:
					loadUrl = "http://203.0.113.10/shop/customer/app/grouponZCVote.shtml";
					requestData(true);
					break;
				default:
					break;
				}
			}
		});
		
		xListView = (XListView) findViewById(R.id.group_xlistview);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestData(false);
			}
			
			@Override
			public void onLoadMore() {
				requestDataPage();
			}
		});
		requestData(false);
	}

	/**
	 * values only toggles the progress dialog; the first load and pull-to-refresh pass false.
	 */
	public void requestData(boolean values){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		if(values)
			utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("page", false);
		hashmap.put("grouponStatus", grouponStatus);
		hashmap.put("createTime", true);
		hashmap.put("pageSize", Globals.pageSize);
		hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		utils.sendQequest(loadUrl,"" ,hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean isJson) {
				if(!isJson){
					xListView.stopRefresh();
					return;
				}
				// Paging restarts at 1, and time returns to 0 so the adapter's countdown is
				// measured from this fresh data.
				pageId = 1;
				time = 0;
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				if(loadUrl.equals("http://203.0.113.10/shop/customer/app/grouponZC.shtml")){
					// The ticker starts only while adapter is still null, meaning on the first
					// group-buy load; later loads reuse the loop that is already running.
					if(adapter == null){
						mHandler.sendEmptyMessage(0);
					}
					jsonArr = (jsonObject.getJSONArray("grouponList"));
					// A new adapter is built on every refresh rather than updated in place.
					adapter = new GroupBuyAdapter(GroupTimeLimitActivity.this, jsonArr);
					xListView.setAdapter(adapter);
				}else{
					jsonArr = (jsonObject.getJSONArray("grouponZCList"));
					voteAdapter = new GroupZcVoteAdapter(GroupTimeLimitActivity.this, jsonArr);
					xListView.setAdapter(voteAdapter);
				}
				xListView.setPullLoadEnable(true);
				xListView.stopRefresh();
				xListView.setFooterText(jsonArr.size());
			}
			@Override
			public void onRemoveListener() {
				xListView.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				xListView.stopRefresh();
			}
		});
	}
	
	public void requestDataPage(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("page", true);
		hashmap.put("grouponStatus", grouponStatus);
		// pageId is incremented before sending and decremented on non-JSON or error, so the same
		// page is retried next time.
		hashmap.put("pageId", ++pageId);
		hashmap.put("pageSize", Globals.pageSize);
		hashmap.put("createTime", true);
		utils.sendQequest(loadUrl,"" ,hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean isJson) {
				if(!isJson){
					pageId--;
					xListView.stopLoadMore();
					return;
				}
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				String listKey;
				// The list key follows loadUrl at the time the response arrives. The footer
				// reports the size of this page alone.
				if(loadUrl.equals("http://203.0.113.10/shop/customer/app/grouponZC.shtml")){
					listKey = "grouponList";
					jsonArr.addAll(jsonObject.getJSONArray("grouponList"));
					adapter.update(jsonArr);
				}else{
					listKey = "grouponZCList";
					jsonArr.addAll(jsonObject.getJSONArray("grouponZCList"));
					voteAdapter.update(jsonArr);
				}
				xListView.stopLoadMore();
				xListView.setFooterText(jsonObject.getJSONArray(listKey).size());
			}
			@Override
			public void onRemoveListener() {
				xListView.stopLoadMore();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				pageId--;
				xListView.stopLoadMore();
			}
		});
	}
	private int time=0;
	
	/**
	 * Every second, passes the running total of seconds to adapter.updateTime and reschedules
	 * itself. The loop only starts right before an adapter is assigned.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				adapter.updateTime(++time);
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removing message 0 ends the loop so it cannot reach the adapter after destruction.
		mHandler.removeMessages(0);
		super.onDestroy();
	}
}
