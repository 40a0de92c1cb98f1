/*
 * Shows a paged list of lower-level distributors fetched from the shop server, for either the
 * signed-in user or a user id passed in the intent. onCreate wires the pull list's refresh and
 * load-more callbacks to requestData and requestDataPage, then runs a first refresh. requestData
 * resets the page counter and replaces the shared merchantList, creating the adapter on the first
 * response. requestDataPage appends the next page to that same array, so it needs a refresh to
 * have completed first.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.LowerDistributorAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 我的下级分销商
 */
public class LowerDistributorActivity extends BaseActivity {

	private XListView mXlist;
	private LowerDistributorAdapter adapter;
	private JSONArray merchantList;
	/**
	 * Number of the last page loaded: set to 1 on each refresh, raised before a load-more request
	 * and lowered again if that request fails.
	 */
	private int pageId;
	private TextView title_chattxt;
	private String userId;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy);
		title_chattxt = (TextView) findViewById(R.id.title_chattxt);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		// Without a userName extra the default title is shown; with one, the adapter's next flag
		// is also turned off in every response handler.
		title_chattxt.setText(userName==null?"我的下级分销商":userName);
		
		mXlist  = (XListView) findViewById(R.id.group_xlistview);
		mXlist.setXListViewListener(new XListView.IXListViewListener() {
					
			@Override
			public void onRefresh() {
				requestData();
			}
					
					//加载更多
			@Override
			public void onLoadMore() {
				requestDataPage();
			}
		});
		requestData();
	}
	 //联网请求数据
    public void requestData(){
    	WebserviceUtil	utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// A missing or empty userId extra falls back to the signed-in user's id; requestDataPage
		// applies the same rule.
		if (StringUtils.isNotEmpty(userId)) {
			hashmap.put("userId", userId);
		}else{
			hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		}
		// No pageId is sent here, and the response is always treated as page 1.
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/lowerDiscributor.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			public void onResultResponese(String strResponse, boolean isSuc) {
				pageId = 1;
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				merchantList = jsonObject.getJSONArray("merchantList");		
				// The adapter is built once, on the first response; later refreshes pass the new
				// array to update instead.
				if (adapter == null) {
					adapter = new LowerDistributorAdapter(LowerDistributorActivity.this, merchantList);
					if (userName != null) {
						adapter.setNextFlag(false);
					}
					mXlist.setAdapter(adapter);
				}else {
					if (userName != null) {
						adapter.setNextFlag(false);
					}
					adapter.update(merchantList);
				}
				
				mXlist.stopRefresh();
				// Load-more is enabled only after a refresh succeeds, so requestDataPage finds
				// merchantList and adapter already set.
				mXlist.setPullLoadEnable(true);
			}
			
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}
			
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mXlist.stopRefresh();
			}
		});
		
    }
    
  //请求数据通过 PageID
  	public void requestDataPage(){
  		WebserviceUtil  utils = WebserviceUtil.getInstance(getApplicationContext());
  		HashMap<String, Object> hashmap = new HashMap<String, Object>();
  		if (StringUtils.isNotEmpty(userId)) {
			hashmap.put("userId", userId);
		}else{
			hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		}
  		hashmap.put("pageSize", Globals.pageSize);
		// Pre-increment: after a refresh pageId is 1, so the first load-more asks for page 2.
		hashmap.put("pageId", ++pageId);
  		utils.sendQequest("http://203.0.113.10/shop/customer/app/lowerDiscributor.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
  			
  			public void onResultResponese(String strResponse, boolean isSuc) {		
  				JSONObject jsonObject = JSONArray.parseObject(strResponse);
  				JSONArray jsonArr = jsonObject.getJSONArray("merchantList");
				// The new page is appended to the shared array and the whole array is passed to
				// update, so earlier pages stay in the list.
				merchantList.addAll(jsonArr);
				if (userName != null) {
					adapter.setNextFlag(false);
				}
  				adapter.update(merchantList);
  				mXlist.stopLoadMore();
  			}
  			
  			public void onRemoveListener() {
  				mXlist.stopLoadMore();
  			}
  			
  			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
  				// Undoes the increment so the next load-more retries the same page: after a
  				// refresh, a failed request for page 2 leaves pageId at 1, and the next attempt
  				// asks for 2 again.
  				pageId--;
  				mXlist.stopLoadMore();
  			}
  		});
  	}
}
