/*
 * Lists the products of one group-buy activity; the screen's title and activity id come from the
 * launching intent's extras. reqeustData loads the first page, with a progress dialog on the
 * initial load and without one on pull-down refresh. reqeustDataPage appends later pages to the
 * same array. Both feed one adapter, created on the first success. Load more is turned on only
 * when a returned page holds at least Globals.pageSize rows.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.group.GroupMoreListAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

/**
 * 团购查看更多
 */
public class GroupMoreActivity extends BaseActivity{
	XListView groupmore_xlistview;
	TextView title_chattxt;
	GroupMoreListAdapter adapter;
	/**
	 * Read from the "activity_id" extra and sent as "activityId" with every request.
	 */
	String activity_id="";
	/**
	 * All rows loaded so far: replaced by each first-page load and extended by each later page.
	 */
	JSONArray jsonAry;
	int pageId=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmore);
		title_chattxt=(TextView) findViewById(R.id.title_chattxt);
		groupmore_xlistview=(XListView) findViewById(R.id.groupmore_xlistview);
		// Precondition: the launching intent carries extras with "title" and "activity_id".
		Bundle bundle = getIntent().getExtras();
		String title=bundle.getString("title");
		activity_id=bundle.getString("activity_id");
		title_chattxt.setText(title);
		groupmore_xlistview.setPullRefreshEnable(true);
		// Load more stays off until a full first page arrives.
		groupmore_xlistview.setPullLoadEnable(false);
		groupmore_xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				reqeustData(false);
			}
			
			@Override
			public void onLoadMore() {
				reqeustDataPage();
			}
		});
		// The initial load shows a dialog; a refresh passes false because the pull indicator
		// already shows progress.
		reqeustData(true);
	}
	
	/**
	 * 查询数据
	 */
	private void reqeustData(boolean dialogFlag) {
		// Resetting here makes the next load-more ask for page 2.
		pageId=1;
		WebserviceUtil utils=WebserviceUtil.getInstance(this);
		// The dialog flag is set on the WebserviceUtil instance right before each send.
		utils.setDialogEnable(dialogFlag, this);		
		HashMap<String, Object> params=new HashMap<String, Object>();
		// The first-page request sends only the activity id, with no paging parameters.
		params.put("activityId", activity_id);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/moreActivityProduct.shtml", "",params , new WebserviceUtil.ResponeseListener() {		
			
			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {				
				groupmore_xlistview.stopRefresh();
				if(isSuccess){					
					JSONObject jsonObj=JSONObject.parseObject(strResponse);
					jsonAry=jsonObj.getJSONArray("bktj");
					System.out.println(strResponse);
					if(adapter==null){
						adapter=new GroupMoreListAdapter(GroupMoreActivity.this,jsonAry);
						groupmore_xlistview.setAdapter(adapter);
					}else{
						adapter.updateData(jsonAry);
					}
					if(jsonAry!=null){
						groupmore_xlistview.setFooterText(jsonAry.size());
					}
					// Example with pageSize 10: 10 rows turn load more on; 7 rows leave it as it
					// was.
					if(jsonAry!=null&&jsonAry.size()>=Globals.pageSize){
						groupmore_xlistview.setPullLoadEnable(true);
					}
				}
			}
			
			@Override
			public void onRemoveListener() {
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				groupmore_xlistview.stopRefresh();
			}
		});
	}
	private void reqeustDataPage() {
		WebserviceUtil utils=WebserviceUtil.getInstance(this);
		utils.setDialogEnable(false, this);
		
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("page", true);
		// Pre-increment example: after the first page, pageId becomes 2 for this call; an error
		// sets it back to 1.
		params.put("pageId", ++pageId);
		params.put("pageSize", Globals.pageSize);
		params.put("activityId", activity_id);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/moreActivityProduct.shtml", "",params , new WebserviceUtil.ResponeseListener() {		
			
			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {				
				groupmore_xlistview.stopLoadMore();
				if(isSuccess){					
					JSONArray arrys=JSONObject.parseObject(strResponse).getJSONArray("bktj");
					// Rows are appended only when a first page has already been loaded; otherwise
					// the response is dropped.
					if(arrys!=null&&jsonAry!=null){
						jsonAry.addAll(arrys);
						System.out.println(strResponse);
						if(adapter==null){
							adapter=new GroupMoreListAdapter(GroupMoreActivity.this,jsonAry);
							groupmore_xlistview.setAdapter(adapter);
						}else{
							adapter.updateData(jsonAry);
						}
						if(jsonAry!=null){
							groupmore_xlistview.setFooterText(jsonAry.size());
						}
						// A short page, for example 4 rows when pageSize is 10, turns load more
						// off; a full page keeps it on.
						if(arrys!=null&&arrys.size()>=Globals.pageSize){
							groupmore_xlistview.setPullLoadEnable(true);
						}else{
							groupmore_xlistview.setPullLoadEnable(false);
						}
					}
				}
			}
			
			@Override
			public void onRemoveListener() {
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				// Rolling back lets the next load-more request the same page again.
				pageId--;
				groupmore_xlistview.stopLoadMore();
			}
		});
	}
	
	
	
	
	
}
