/*
 * Shows a product's details in three swipeable pages kept in step with a radio-button tab bar. The
 * product JSON arrives in the Data extra. The pages are an image list, an attribute name/value
 * list, and ratings plus comments. The comments page fetches page 1 from the server and pages
 * further on pull-up through requestComments and reqeustPage, which share pageId, commentList and
 * commentAdapter. MyCheckedChangeListener and MyViewPagerChangeListener drive each other through
 * currentPosition so that a tab tap moves the pager and a swipe checks the tab.
 */
package com.elrenia.shop.activity.shop.goods;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.shop.goods.GoodsProperty1Adapter;
import com.elrenia.shop.adapter.shop.goods.GoodsProperty2Adapter;
import com.elrenia.shop.adapter.shop.goods.GoodsProperty3Adapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GoodsPropertyActivity extends BaseActivity{
	
	ViewPager mViewpager;
	RadioGroup mGroup;
	/**
	 * Parsed product payload; the pages read its productDetail, coreproduct, comments and
	 * productSorce keys.
	 */
	JSONObject jsonObj;
	String productId;
	/**
	 * Index of the page last selected, compared by both listeners so they stop re-triggering each
	 * other.
	 */
	int currentPosition = 0; 
	private SimpleViewPagerAdapter adapter; 
	List<View> mViewList = new ArrayList<View>();
	private XListView property3_list;
	private JSONArray commentList;
	private GoodsProperty3Adapter commentAdapter;
	/**
	 * Last comment page requested; incremented before a load-more and rolled back on failure.
	 */
	int pageId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsproperty);
		String Data = getIntent().getStringExtra("Data");
		int position = getIntent().getIntExtra("type", 0);
		// The product id is read from the extra under the key "protectId".
		productId = getIntent().getStringExtra("protectId");
		jsonObj = JSONObject.parseObject(Data);
		
		mGroup = (RadioGroup) findViewById(R.id.store_market_title_group);
		mViewpager = (ViewPager) findViewById(R.id.goodspro_viewpager);
		mViewList.clear();
		
		mViewList.add(initPager1());
		mViewList.add(initPager2());
		mViewList.add(initPager3());
		adapter = new SimpleViewPagerAdapter(mViewList);
		mViewpager.setAdapter(adapter);
		mViewpager.setOnPageChangeListener(new MyViewPagerChangeListener());
		mGroup.setOnCheckedChangeListener(new MyCheckedChangeListener());
		// Checking the tab fires MyCheckedChangeListener, which moves the pager unless the
		// position is 0, the pager's starting page.
		setTabChecked(position);
	}
	
	
	
	/**
	 * Keeps only detail entries whose imgurl is non-empty; without productDetail the list gets no
	 * adapter and stays empty.
	 */
	private View initPager1(){
		JSONArray productDetail = jsonObj.getJSONArray("productDetail");
		if(productDetail != null){
			System.out.println(productDetail.toJSONString());
		}
		View view1 = View.inflate(getApplicationContext(), R.layout.view_property1, null);
		ListView mlistView = (ListView) view1.findViewById(R.id.property1_list);
		if(productDetail != null){
			JSONArray dataAry = new JSONArray();
			for(int i=0; i<productDetail.size(); i++){
				JSONObject obj = productDetail.getJSONObject(i);
				String imgurl = obj.getString("imgurl");
				if(imgurl != null && !imgurl.equals("")){
					dataAry.add(obj);
				}
			}
			GoodsProperty1Adapter ppadapter1 = new GoodsProperty1Adapter(getApplicationContext(), dataAry);
			mlistView.setAdapter(ppadapter1);
		}
		return view1;
	}
	
	private View initPager2(){
		JSONObject coreproduct = jsonObj.getJSONObject("coreproduct");
		View view2 = View.inflate(getApplicationContext(), R.layout.view_property2, null);
		// coreproduct must be present; its attribute field is itself a JSON string, parsed
		// separately below.
		String attributeStr = coreproduct.getString("attribute");
		JSONObject attrObj = null;
		if(attributeStr != null && !attributeStr.trim().equals("")){
			attrObj = JSONObject.parseObject(attributeStr);
		}
		List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		if(attrObj != null){
			// Each key becomes one row: {"color":"red","size":null} gives rows color/red and size
			// with an empty value.
			Set<String> set = attrObj.keySet();
			Iterator<String> iterator = set.iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				String s = attrObj.getString(key) == null ? "" : attrObj.getString(key);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", key);
				map.put("value", s);
				dataList.add(map);
			}
		}
		ListView attr_listview =  (ListView) view2.findViewById(R.id.attr_listview);
		GoodsProperty2Adapter adapter = new GoodsProperty2Adapter(getApplicationContext(), dataList);
		attr_listview.setAdapter(adapter);
		return view2;
	}
	
	private View initPager3(){
		JSONArray comments = jsonObj.getJSONArray("comments");
		View view3 = View.inflate(getApplicationContext(), R.layout.view_property3, null);
		TextView scroe_txt_zonghe =(TextView) view3.findViewById(R.id.scroe_txt_zonghe);
		RatingBar rbar_zonghe = (RatingBar) view3.findViewById(R.id.scroe_rbar_zonghe);
		RatingBar scroe_rbar_miaoshu =(RatingBar) view3.findViewById(R.id.scroe_rbar_miaoshu);
		TextView scroe_txt_miaoshu =(TextView) view3.findViewById(R.id.scroe_txt_miaoshu);
		RatingBar scroe_rbar_fuwu =(RatingBar) view3.findViewById(R.id.scroe_rbar_fuwu);
		TextView scroe_txt_fuwu =(TextView) view3.findViewById(R.id.scroe_txt_fuwu);
		RatingBar scroe_rbar_fahuo =(RatingBar) view3.findViewById(R.id.scroe_rbar_fahuo);
		TextView scroe_txt_fahuo =(TextView) view3.findViewById(R.id.scroe_txt_fahuo);
		
		// productSorce must be present and each score a numeric string, because getFloatByStr
		// throws on null or non-numeric text.
		JSONObject productSorce = jsonObj.getJSONObject("productSorce");
		String totalscore = productSorce.getString("totalscore");
		String servicescore = productSorce.getString("servicescore");
		String fhscore = productSorce.getString("fhscore");
		String qascore = productSorce.getString("qascore");
		
		scroe_txt_zonghe.setText(totalscore+"");
		rbar_zonghe.setRating(getFloatByStr(totalscore));
		scroe_rbar_miaoshu.setRating(getFloatByStr(qascore));
		scroe_txt_miaoshu.setText(qascore);
		scroe_rbar_fahuo.setRating(getFloatByStr(fhscore));
		scroe_txt_fahuo.setText(fhscore);
		scroe_rbar_fuwu.setRating(getFloatByStr(servicescore));
		scroe_txt_fuwu.setText(servicescore);
		
		TextView property3_comment =(TextView) view3.findViewById(R.id.property3_comment);
		property3_list = (XListView) view3.findViewById(R.id.property3_list);
		// Both gestures start off; requestComments turns load-more on only when the server returns
		// a full page.
		property3_list.setPullLoadEnable(false);
		property3_list.setPullRefreshEnable(false);
		
		// The comments from the payload are shown until the fetch returns; with none, a
		// placeholder text is shown.
		if(comments != null && comments.size() >0){
			property3_comment.setVisibility(View.GONE);
			GoodsProperty3Adapter adapter = new GoodsProperty3Adapter(getApplicationContext(), comments);
			property3_list.setAdapter(adapter);
		}else{
			property3_comment.setVisibility(View.VISIBLE);
		}
		property3_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				reqeustPage();
			}
		});
		
		// Starts the server fetch whose result replaces the list built from the payload.
		requestComments();
		return view3;
	}
	
	private void requestComments() {
		// A fresh fetch always starts from page 1.
		pageId = 1;
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		final String url = "http://203.0.113.10/shop/customer/comment/app/queryCommentByApproachtype.shtml";
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("productid", productId);
		params.put("pageId", pageId);
		params.put("pageSize", Globals.pageSize);
		utils.sendQequest(url,url, params,new WebserviceUtil.ResponeseListener() {
					
					@Override
					public void onResultResponese(String strResponse,boolean success) {
						property3_list.stopLoadMore();
						System.out.println(strResponse);
						if(success){
							if(strResponse != null && !strResponse.equals("")){
								// The response body is parsed directly as a JSON array of
								// comments.
								JSONArray ary = JSONArray.parseArray(strResponse);
								commentList = ary;
								commentAdapter = new GoodsProperty3Adapter(getApplicationContext(), ary);
								property3_list.setAdapter(commentAdapter);
								property3_list.setFooterText(ary.size());
								// A full page suggests more exist: if pageSize were 10, 10 rows
								// enable load-more and 7 disable it.
								if(ary.size() >= Globals.pageSize){
									property3_list.setPullLoadEnable(true);
								}else{
									property3_list.setPullLoadEnable(false);
								}
								property3_list.setFooterText(ary.size());
							}
						}else{
							CustomerToast.showToast(GoodsPropertyActivity.this, "请求失败!");
						}
					}
					
					@Override
					public void onRemoveListener() {
						
					}
					
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						
					}
				});
	}
	
	private void reqeustPage(){
		// Incremented before sending so the request asks for the next page; each failure path
		// below steps it back.
		pageId ++;
		System.out.println(pageId+"页");
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		final String url = "http://203.0.113.10/shop/customer/comment/app/queryCommentByApproachtype.shtml";
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("productid", productId);
		params.put("pageId", pageId);
		params.put("pageSize", Globals.pageSize);
		utils.sendQequest(url,url, params,new WebserviceUtil.ResponeseListener() {
					
					@Override
					public void onResultResponese(String strResponse,boolean success) {
						property3_list.stopLoadMore();
						System.out.println(strResponse);
						if(success){
							if(strResponse != null && !strResponse.equals("")){
								JSONArray ary = JSONArray.parseArray(strResponse);
								// commentList is set here because load-more is enabled only after
								// requestComments succeeded. The new rows go into the array that
								// was handed to commentAdapter, so the adapter is just notified.
								commentList.addAll(ary);
								commentAdapter.notifyDataSetChanged();
								// The footer gets this page's row count, not the running total.
								property3_list.setFooterText(ary.size());
							}else if(pageId > 1){
								pageId --;
							}
						}else if(pageId > 1){
							pageId --;
						}
					}
					
					@Override
					public void onRemoveListener() {
						
					}
					
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						property3_list.stopLoadMore();
						if(pageId > 1){
							pageId --;
						}
					}
				});
	}
	
	/**
	 * Throws NumberFormatException on non-numeric text and NullPointerException on null.
	 */
	private float getFloatByStr(String str){
		return Float.parseFloat(str);
	}
	
	/**
	 * Positions other than 0, 1 and 2 fall back to the first tab.
	 */
	private void setTabChecked(int position) {
    	int checkId = R.id.store_market_title_radio1;
    	switch (position) {
		case 0:
			checkId = R.id.store_market_title_radio1;
			break;
		case 1:
			checkId = R.id.store_market_title_radio2;
			break;
		case 2:
			checkId = R.id.store_market_title_radio3;
			break;

		default:
			break;
		}
    	mGroup.check(checkId);
	}
	
	
    
  //切换按钮监听, 切换ViewPager
    private class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int position = 0;
        	switch (checkedId) {
			case R.id.store_market_title_radio1:
				position = 0;
				break;
			case R.id.store_market_title_radio2:
				position = 1;
				break;
			case R.id.store_market_title_radio3:
				position = 2;
				break;

			default:
				break;
			}
        	
        	// Skips setCurrentItem when the pager already shows that page, such as when the check
        	// came from a swipe.
        	if (currentPosition != position) {
				mViewpager.setCurrentItem(position);
			}
		}

	}

    //ViewPager切换监听, 切换RadioButton
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// currentPosition is updated first, so the check change fired by setTabChecked finds
			// the positions equal and does not move the pager again.
			if (currentPosition != position) {
				currentPosition = position;
				setTabChecked(position);
			}
		}

	}

}
