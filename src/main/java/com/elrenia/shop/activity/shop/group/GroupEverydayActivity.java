/*
 * Shows the daily group-buy screen: a paged list under a header that counts down the time left in
 * the day. requestData loads the first page and the remaining seconds, and it resets the tick
 * counter and page number. On its first success it attaches the header and adapter and starts a
 * once-a-second Handler tick. requestDataPage appends the next page to the same array. The tick
 * subtracts elapsed seconds from the server's value and reloads when the count reaches zero;
 * onDestroy removes pending ticks.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.group.GroupEveryDayAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

/**
 * 每日团页面
 */
public class GroupEverydayActivity extends BaseActivity {

	private TextView every_time;
	private XListView mXlist;
	private View topView;
	/**
	 * First entry of "timeList"; its "timesec" is the seconds left as of the last successful
	 * first-page load.
	 */
	private JSONObject time;
	private GroupEveryDayAdapter adapter;
	private JSONArray grouponList;
	/**
	 * Number of the last page loaded; set to 1 by each first-page load.
	 */
	private int pageId;
	
	/**
	 * Seconds ticked since the last successful first-page load; requestData resets it to 0.
	 */
	private int timeNum=0;
	private TextView title_chattxt;
	
	/**
	 * Example: with timesec 3600, the tenth tick shows 3590 seconds formatted by DateTimeUtil.
	 * While the result is zero or less, every tick calls requestData again until a success resets
	 * timeNum.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				timeNum++;
				long timesec = time.getLongValue("timesec")-timeNum;
				if(timesec>0){
					every_time.setText("本日时间还剩"+DateTimeUtil.getTimeBySecond(timesec));
				}else{
					requestData();
				}
				// The tick reschedules itself, so it repeats every second until onDestroy clears
				// the queue.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy);
		title_chattxt = (TextView) findViewById(R.id.title_chattxt);
		title_chattxt.setText("每日团");
		//获取通栏目的控件
		topView = View.inflate(getApplicationContext(), R.layout.adapter_groupeverydaybuy_top, null);
		every_time = (TextView) topView.findViewById(R.id.every_time);
		//获取xlistView 控件
		mXlist=(XListView) findViewById(R.id.group_xlistview);
		mXlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				requestData();
			}
			
			@Override
			public void onLoadMore() {
				requestDataPage();
			}
		});
		requestData();
	}
	
	/**
	 * 查询列表
	 */
	public void requestData() {
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap=new HashMap<String, Object>();
		hashmap.put("page", false);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/groupon24.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {
				// On failure, the existing rows, countdown and page number stay as they are.
				if(!isSuccess){
					mXlist.stopRefresh();
					return;
				}
				timeNum=0;
				pageId=1;
				JSONObject jsonObject=JSONArray.parseObject(strResponse);
				time=jsonObject.getJSONArray("timeList").getJSONObject(0);
				every_time.setText("本日时间还剩"+DateTimeUtil.getTimeBySecond(time.getLongValue("timesec")));
				grouponList=jsonObject.getJSONArray("grouponList");
				// Header, adapter and tick are set up only on the first success, so later
				// refreshes never add a second header or start a second tick.
				if(adapter==null){
					adapter=new GroupEveryDayAdapter(GroupEverydayActivity.this,grouponList);
					mXlist.addHeaderView(topView);
					mXlist.setAdapter(adapter);
					mHandler.sendEmptyMessage(0);
				}else{
					adapter.update(grouponList);
				}
				mXlist.stopRefresh();
				// Load more is enabled only after a first page has arrived; the footer is given
				// the row count of that page.
				mXlist.setPullLoadEnable(true);
				mXlist.setFooterText(grouponList.size());
			}
			
			@Override
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				mXlist.stopRefresh();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Removing all messages stops the self-rescheduling tick, so it no longer posts to the
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void requestDataPage() {
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap=new HashMap<String, Object>();
		hashmap.put("page", true);
		hashmap.put("pageSize", Globals.pageSize);
		// Pre-increment example: after a first load pageId is 1, so this sends 2; a failure or
		// error sets it back to 1, and the next attempt asks for page 2 again.
		hashmap.put("pageId", ++pageId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/groupon24.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {
				if(!isSuccess){
					pageId--;
					mXlist.stopLoadMore();
					return;
				}
				JSONArray jsonArr=JSONObject.parseObject(strResponse).getJSONArray("grouponList");
				// New rows are appended to the array the adapter already holds, then the adapter
				// is refreshed.
				grouponList.addAll(jsonArr);
				adapter.update(grouponList);
				mXlist.stopLoadMore();
				// The footer gets this page's row count only, not the total shown.
				mXlist.setFooterText(jsonArr.size());
				
			}
			
			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				pageId--;
				mXlist.stopLoadMore();
			}
		});
	}
	
	
	
}
