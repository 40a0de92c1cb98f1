/*
 * Shows one replacement item from a JSON string passed in the launching intent: a square image
 * pager with a "current/total" counter, the item's text fields, and a short preview of its
 * comments. The text and images are filled once in onCreate. The comment preview is fetched again
 * on every onResume, so comments posted in the full comment screen appear on return. The "more
 * comments" row opens ReplacementGoodsCommentActivity with this item's id and only works once the
 * first preview has loaded.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.shop.ReplacementGoodsCommentAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.EqualImage;
import com.elrenia.shop.view.ForListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplacementGoodsDetailActivity extends BaseActivity {

	private RelativeLayout viewPagerRel;
	private ViewPager viewPager;
	private TextView numCount; // 数字统计
	private TextView createTime; // 创建的时间
	private TextView name; // 名称
	private TextView description; // 描述
	private TextView type; // 种类
	private TextView buyTime; // 购买时间
	private TextView newness; // 新旧
	private TextView requirements; // 特殊要求
	private ForListView listView; // 留言列表
	private ScrollView content; // 滚动顶层
	private JSONObject jsonObj;
	private RelativeLayout commentMore; // 更多留言
	private ReplacementGoodsCommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_goods_detail);
		viewPagerRel = (RelativeLayout) findViewById(R.id.viewPagerRel);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Setting both heights to the screen width makes the pager square; for example, a
		// 1080-pixel-wide screen gives a 1080-pixel-high pager.
		viewPagerRel.getLayoutParams().height = UnitTools
				.getScreenWidth(getApplicationContext());
		viewPager.getLayoutParams().height = UnitTools
				.getScreenWidth(getApplicationContext());
		numCount = (TextView) findViewById(R.id.numCount);
		createTime = (TextView) findViewById(R.id.createTime);
		name = (TextView) findViewById(R.id.name);
		description = (TextView) findViewById(R.id.description);
		type = (TextView) findViewById(R.id.type);
		buyTime = (TextView) findViewById(R.id.buyTime);
		newness = (TextView) findViewById(R.id.newness);
		requirements = (TextView) findViewById(R.id.requirements);
		listView = (ForListView) findViewById(R.id.listView);
		content = (ScrollView) findViewById(R.id.content);
		commentMore = (RelativeLayout) findViewById(R.id.commentMore);

		// All item data comes from this intent extra; the "id" field is reused as itemId for the
		// comment requests and the comment screen.
		jsonObj = JSONObject
				.parseObject(getIntent().getStringExtra("jsonObj")); // 传递过来的JSONObject
		String imgUrls = jsonObj.getString("imgurl");
		// The imgurl field holds a JSON array of image paths as text; when it is missing or empty
		// no pager pages are built and the counter keeps its layout text.
		final JSONArray jsonArray = JSONArray.parseArray(imgUrls);
		if (jsonArray != null && jsonArray.size() > 0) {
			ArrayList<View> viewList = new ArrayList<View>();
			for (int i = 0; i < jsonArray.size(); i++) {
				EqualImage img = new EqualImage(getApplicationContext());
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imgUrl = jsonArray.getString(i);
				// 空地址不加载图片
				if (imgUrl != null && !imgUrl.equals("")) {
					ImageLoader.getInstance().displayImage(
							"http://203.0.113.10:8080/"
									+ GlobalUtil.getImgUrl100_100(imgUrl), img,
							Globals.picOptions);
				}
				viewList.add(img);
			}
			// The counter starts at the first page; for three images it reads "1/3".
			numCount.setText("1/" + viewList.size());
			SimpleViewPagerAdapter mSimpleAdapter = new SimpleViewPagerAdapter(
					viewList);
			viewPager.setAdapter(mSimpleAdapter);
		}
		createTime.setText(DateTimeUtil.getNowTimeIntervalStr(jsonObj
				.getString("createtime")) + "发布");
		name.setText(jsonObj.getString("name"));
		description.setText(jsonObj.getString("description"));
		type.setText(jsonObj.getString("type"));
		// Keeps the first ten characters, the date part of a longer date-time text, so buytime
		// needs at least ten characters.
		buyTime.setText(jsonObj.getString("buytime").substring(0, 10));
		// The newness value is shown with a Chinese suffix; a value of 9 reads "9成新".
		newness.setText(jsonObj.getString("newness") + "成新");
		requirements.setText(jsonObj.getString("requirements"));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the second page shows "2/3" for three images.
				numCount.setText(position + 1 + "/" + jsonArray.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData();
	}

	/**
	 * Fetches a five-comment preview for this item; the adapter is created on the first response
	 * and only updated on later ones.
	 */
	public void requestData() {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("itemId", jsonObj.getString("id"));
		hashmap.put("pageSize", 5);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/replacementItemComment/syncList.shtml", "",
				hashmap, new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						JSONArray jsonArr = JSONArray.parseArray(strResponse);
						if (adapter == null) {
							adapter = new ReplacementGoodsCommentAdapter(
									ReplacementGoodsDetailActivity.this,
									jsonArr);
							listView.setAdapter(adapter);
							// 让界面的第一行可见
							content.scrollTo(0, 0);
							// Attached inside the first response, so tapping "more comments" does
							// nothing until a preview has loaded once.
							commentMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bd=new Bundle();
									bd.putString("itemId", jsonObj.getString("id"));
									HelpUtils.gotoActivity(
											ReplacementGoodsDetailActivity.this,
											ReplacementGoodsCommentActivity.class,bd);
								}
							});
						} else {
							// Later responses, after returning to this screen, replace the preview
							// in place without scrolling back to the top.
							adapter.update(jsonArr);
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

}
