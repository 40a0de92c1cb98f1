/*
 * Shows a list of exchange-purchase items with a banner and a strip of category buttons.
 * Pull-to-refresh calls requestData, which fetches the first page together with the banner and
 * category lists. Load-more calls requestDataPage, which appends further pages to replaceList. The
 * first successful response builds the header, the category buttons and the adapter. Later
 * responses only refresh the list. Checking a category scrolls the strip and fetches again with
 * that category's typeId.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.ReplacementAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.BannerView;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 换购活动类
 */
public class ReplacementActivity extends BaseActivity {
	private View topView;//顶部view
	private XListView mXlist;
	private MyListAdapter adapter;
	private BannerView bannerView; // 轮播图
	private RadioGroup typeRadioGroup;//单选组件
	private HorizontalScrollView horizontalScrollView;
	/**
	 * The last page loaded: each first-page response resets it to 1, and each load-more request
	 * increments it before sending.
	 */
	private int pageId = 1;
	/**
	 * replaceList is replaced by each first-page response and appended to by each load-more
	 * response; the grid adapter reads it.
	 */
	private JSONArray bannerList,replaceList,typeList;
	/**
	 * When empty or null, no typeId filter is sent, which lists all categories.
	 */
	private String typeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement);
		// The header is inflated here but added to the list only on the first successful response.
		topView = View.inflate(getApplicationContext(), R.layout.adapter_replacement_top, null);
		bannerView = (BannerView) topView.findViewById(R.id.bannerview);
		typeRadioGroup = (RadioGroup) topView.findViewById(R.id.typeRadioGroup);
		horizontalScrollView = (HorizontalScrollView) topView.findViewById(R.id.horizontalScrollView);
		
		mXlist = (XListView) findViewById(R.id.xlistview);
		mXlist.setPullRefreshEnable(true);
		// Load-more stays off until the first response turns it on.
		mXlist.setPullLoadEnable(false);
		mXlist.setXListViewListener(new XListView.IXListViewListener() {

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
	
	private void initTitle(JSONArray bannerUrls){
		List<String> imgUrls = new ArrayList<String>();
		for(int i=0;i<bannerUrls.size();i++){
		JSONObject imgObj = bannerUrls.getJSONObject(i);
		// Each image path from the "wjlj" field is prefixed with a fixed server address.
		imgUrls.add("http://203.0.113.10:8080/"+imgObj.getString("wjlj"));
		}
		bannerView.setData(imgUrls, true);
	}
	
	private void initRadioButton() {
		for(int i=0;i<typeList.size();i++){
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_radiobutton_line, null);
			if(i==0){
				rb.setChecked(true);
			}
			// Each button's id equals its index, so checkedId maps straight back into typeList.
			rb.setId(i);
			rb.setText(typeList.getJSONObject(i).getString("name"));
			// Each button is one fifth of the screen wide, so five fit across. The first one is
			// checked before the change listener is attached, so checking it sends no request.
			typeRadioGroup.addView(rb,i,new ViewGroup.LayoutParams(UnitTools.getScreenWidth(getApplicationContext())/5, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void changeTimeCheck(int checkedId) {
		int wid = UnitTools.getScreenWidth(getApplicationContext())/5;
		float mCurrentCheckedRadioLeft = (wid * checkedId);
		// Scrolls so the checked button sits third of five. Example: a 1080-pixel screen gives wid
		// 216; checkedId 4 gives left 864, and the strip scrolls to 864 − 432 = 432.
		horizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft - 2 * wid, 0);
	}
	
	/**
	 * 请求网络
	 * @param check 是否显示加载框
	 */
	public void requestData(boolean check) {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(check, this);

		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		if(StringUtils.isNotEmpty(typeId)){
			hashmap.put("typeId",typeId); 
		}
		// No pageId is sent, so this always asks for the first page.
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementActivity/index.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				pageId = 1;
				JSONObject jsonObject = JSONObject.parseObject(strResponse);
				bannerList = jsonObject.getJSONArray("bannerList");
				typeList = jsonObject.getJSONArray("typeList");
				//向集合中添加一个全部的选项
				JSONObject typeAll = new JSONObject();
				// The empty id means that choosing this entry sets typeId to empty, and the next
				// request drops the category filter.
				typeAll.put("id", "");
				typeAll.put("name", "全部");
				typeList.add(0, typeAll);
				
				replaceList = jsonObject.getJSONArray("replaceList");
				// A null adapter marks the first response, so the header, banner, buttons and
				// listener are set up only once; later refreshes only notify the adapter.
				if(adapter==null){
					adapter = new MyListAdapter();
					mXlist.addHeaderView(topView);
					mXlist.setAdapter(adapter);
					initTitle(bannerList);
					initRadioButton();
					typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							changeTimeCheck(checkedId);
							// checkedId indexes the current typeList, whose entry 0 is the added
							// all-items option.
							typeId = typeList.getJSONObject(checkedId).getString("id");
							requestData(true);
						}
					});
				}else{
					adapter.notifyDataSetChanged();
				}
				mXlist.stopRefresh();
				mXlist.setPullLoadEnable(true);
				mXlist.setFooterText(replaceList.size());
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

	public void requestDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		if(StringUtils.isNotEmpty(typeId)){
			hashmap.put("typeId",typeId); 
		}
		// requestedPage is captured so the error handler rolls back only if no refresh has reset
		// pageId meanwhile. Example: pageId 2 requests page 3; on failure with pageId still 3 it
		// returns to 2.
		final int requestedPage = ++pageId;
		hashmap.put("pageId", requestedPage);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementActivity.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// The page response is a bare JSON array, appended after the items already shown.
				JSONArray jsonArr = JSONArray.parseArray(strResponse);
				replaceList.addAll(jsonArr);
				adapter.notifyDataSetChanged();
				mXlist.stopLoadMore();
				mXlist.setFooterText(jsonArr.size());
			}

			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				if(pageId == requestedPage){
					pageId--;
				}
				mXlist.stopLoadMore();
			}
		});
	}

	// 列表的适配器
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The whole item list is one row, a grid that holds every entry of replaceList.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(ReplacementActivity.this, convertView, parent, R.layout.view_gridview_3, position);
			ForListGridView gridView = (ForListGridView) holder.getView(R.id.gridView);
			// A new grid adapter is built on every getView, so it always reads the current
			// replaceList, even after a refresh replaces it.
			ReplacementAdapter zkAdapter = new ReplacementAdapter(ReplacementActivity.this, replaceList);
			gridView.setAdapter(zkAdapter);
			return holder.getConvertView();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(bannerView!=null){
			// Banner rotation starts in onResume and stops in onStop, so it runs only while the
			// screen is shown.
			bannerView.startLooperImage();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(bannerView!=null){
			bannerView.stopLooperImage();
		}
	}
}
