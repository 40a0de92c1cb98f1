/*
 * Shows the timed group-buy sale: a row of time-slot radio buttons above a paged list of offers,
 * with a one-second countdown in the list header. requestData first fetches the slot list, the
 * server's current slot index and the first page. Later calls send the chosen timeId and only
 * replace the offers. Radio changes, pull-to-refresh and load-more all go through the two request
 * methods, while mHandler ticks the countdown and rebuilds the buttons when the running slot ends.
 * selected, currTime, timeList and timeId are shared by the listeners, the handlers and the
 * network callbacks.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.group.GroupEveryDayAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class GroupSuperValueActivity extends BaseActivity{
	private GroupEveryDayAdapter adapter;
	private XListView mXlist ;
	private int pageId = 1;
	private View topView;
	private TextView every_time;
	
	private int selected = 0;//选择的时段下标
	private int currTime=0;//当前时段下标

	private RadioGroup timeRadioGroup;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Swallows the first check callback. It fires while initRadioButton adds the pre-checked
	 * current slot after the first response has already loaded that slot's offers, so without the
	 * flag the slot would be fetched twice.
	 */
	private boolean firstFlag=true;
	private JSONArray timeList;
	private JSONArray grouponList;
	private String timeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_supervalue);
		timeRadioGroup=(RadioGroup) findViewById(R.id.timeRadioGroup);
		horizontalScrollView=(HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		
		timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeTimeCheck(checkedId);
				selected=checkedId;
				// Button ids equal their index in timeList, so checkedId indexes the slot
				// directly.
				timeId = timeList.getJSONObject(selected).getString("timeid");
				if(!firstFlag)
					requestData();
				else
					firstFlag=false;
			}
		});
		
		topView=View.inflate(getApplicationContext(), R.layout.adapter_group_supervalue_top, null);
		every_time = (TextView) topView.findViewById(R.id.every_time);
		
		mXlist = (XListView) findViewById(R.id.group_xlistview);
		mXlist.setPullRefreshEnable(true);
		mXlist.setPullLoadEnable(false);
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
	 * Rebuilds one button per slot, labelled with its start time and whether it has ended, is
	 * running or has not started, relative to currTime. The button at currTime is checked before
	 * it is added, so adding it notifies the group listener; its scroll is posted through
	 * mHandler1.
	 */
	private void initRadioButton() {
		timeRadioGroup.removeAllViewsInLayout();
		for (int i = 0; i < timeList.size(); i++) {
			RadioButton rb=(RadioButton) LayoutInflater.from(this).inflate(R.layout.view_radiobutton, null);
			if(i < currTime){
				rb.setText(timeList.getJSONObject(i).getString("timestart")+"\n已结束");
			}else if(i == currTime){
				rb.setText(timeList.getJSONObject(i).getString("timestart")+"\n抢购中");
			}else{
				rb.setText(timeList.getJSONObject(i).getString("timestart")+"\n未开始");
			}
			rb.setId(i);
			
			if(i==currTime) {
				rb.setChecked(true);
				mHandler1.sendEmptyMessage(i);
			}
			
			// Each button takes a fifth of the screen width, so five slots are visible at once.
			timeRadioGroup.addView(rb, i, new ViewGroup.LayoutParams(UnitTools.getScreenWidth(getApplicationContext())/5, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		every_time.setText("距离结束还有"+DateTimeUtil.getTimeBySecond(timeList.getJSONObject(currTime).getLongValue("timesec")));
	}
	
	/**
	 * Scrolls so the checked button's left edge sits two button widths from the left, which
	 * centres it among five. Example: a 1080 px screen gives wid 216, so checkedId 4 has its left
	 * edge at 864 and scrolls to 432. Low indices give negative targets, which the scroll view
	 * clamps to 0.
	 */
	private void changeTimeCheck(int checkedId){
		int wid = UnitTools.getScreenWidth(getApplicationContext())/5;
		float mCurrentCheckedRadioLeft = checkedId*wid;
		horizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft-wid*2, 0);
	}
	
	Handler mHandler1 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			changeTimeCheck(msg.what);
		};
	};
	
	
	/**
	 * Seconds ticked since the countdown started. It is subtracted from the timesec and
	 * timestartsec values of the first response, since timeList is not reloaded afterwards.
	 */
	private int time=0;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each tick reschedules itself one second later, so a single message 0 keeps the loop
			// running until onDestroy removes it.
			if(msg.what == 0){
				time++;
				long timesec = timeList.getJSONObject(selected).getLongValue("timesec")-time;
				long timestartsec = timeList.getJSONObject(selected).getLongValue("timestartsec")-time;
				// A slot after the running one counts down to its start; the running slot or a
				// past slot counts down to its end.
				if(selected>currTime){
					every_time.setText("距离开始还有"+DateTimeUtil.getTimeBySecond(timestartsec));
				}else{
					if(timesec>0)
						every_time.setText("距离结束还有"+DateTimeUtil.getTimeBySecond(timesec));
					else if(timesec == 0){
						// the last slot wraps around to the first one
						currTime=(selected==timeList.size()-1?0:(selected+1));
						// When the end countdown reaches exactly 0, currTime moves to the slot
						// after selected. The buttons are then rebuilt so their labels and checked
						// state follow the new current slot.
						RadioButton radio=(RadioButton) timeRadioGroup.getChildAt(currTime);
						initRadioButton();
						radio.setChecked(true);
					}
					else
						every_time.setText("已经结束");
				}
				
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	
	/**
	 * The first call (adapter still null) sends no timeId, so the server picks the slot and
	 * returns its index. Later calls send the chosen timeId and show a progress dialog.
	 */
	public void requestData(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("page", false);
		if(adapter!=null) {
			hashmap.put("timeId", timeId);
			utils.setDialogEnable(true, this);
		}
		utils.sendQequest("http://203.0.113.10/shop/customer/app/grouponTime.shtml","" ,hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean isJson) {
				if(!isJson){
					mXlist.stopRefresh();
					return;
				}
				// A fresh first page resets paging, so load-more continues from page 2.
				pageId = 1;
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				grouponList = jsonObject.getJSONArray("grouponList");			
				// Only the first response sets up the slots, the header, the adapter and the
				// countdown loop. The header is added before setAdapter.
				if(adapter == null){
					timeList = jsonObject.getJSONArray("timeList");
					selected = jsonObject.getIntValue("index");
					currTime = jsonObject.getIntValue("index");
					timeId = timeList.getJSONObject(selected).getString("timeid");
					adapter = new GroupEveryDayAdapter(GroupSuperValueActivity.this, grouponList);
					mXlist.addHeaderView(topView);
					mXlist.setAdapter(adapter);
					mHandler.sendEmptyMessage(0);
					initRadioButton();
				} else {
					adapter.update(grouponList);
				}
					
				mXlist.stopRefresh();
				// Load-more stays disabled until a first successful response. The footer gets the
				// count of offers just loaded.
				mXlist.setPullLoadEnable(true);
				mXlist.setFooterText(grouponList.size());
			}
			@Override
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mXlist.stopRefresh();
			}
		});
	}
	
	
	/**
	 * pageId is incremented before sending and decremented on non-JSON or error, so a failed page
	 * is requested again next time. Successful results are appended to grouponList.
	 */
	public void requestDataPage(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("page", true);
		hashmap.put("timeId", timeId);
		hashmap.put("pageSize", Globals.pageSize);
		hashmap.put("pageId", ++pageId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/grouponTime.shtml","" ,hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean isJson) {
				if(!isJson){
					pageId--;
					mXlist.stopLoadMore();
					return;
				}
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				grouponList.addAll(jsonObject.getJSONArray("grouponList"));
				adapter.update(grouponList);
				mXlist.stopLoadMore();
				mXlist.setFooterText(jsonObject.getJSONArray("grouponList").size());
			}
			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				pageId--;
				mXlist.stopLoadMore();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clearing pending messages stops both handlers from touching views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler1.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
