/*
 * Shows one replacement activity from the JSON string passed in the "jsonObj" intent extra and
 * lists the items entered in it. onCreate parses that extra into jsonObj and fills the header
 * views from it. onResume then calls requestData, which fetches the item list every time the
 * screen comes to the front. The join button opens ReplacementEditActivity with the activity's id,
 * title and trimmed time when the user is logged in, and opens LoginActivity otherwise. The items
 * header opens ReplacementGoodsActivity for the same activity id.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.adapter.shop.ReplacementGoodsAdapter;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.EqualImage;
import com.elrenia.shop.view.ForListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class ReplacementDetailActivity extends BaseActivity {

	private TextView title, description, activitytime, location, numberlimit,
			incount;
	private EqualImage goodsImg;
	private JSONObject jsonObj;
	private ReplacementGoodsAdapter adapter;
	private RelativeLayout  goodsMore,joinRel;
	private ForListView listView;
	private ScrollView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_detail);
		goodsImg = (EqualImage) findViewById(R.id.goodsImg);
		title = (TextView) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		activitytime = (TextView) findViewById(R.id.activitytime);
		location = (TextView) findViewById(R.id.location);
		numberlimit = (TextView) findViewById(R.id.numberlimit);
		incount = (TextView) findViewById(R.id.incount);
		listView = (ForListView) findViewById(R.id.listView);
		content = (ScrollView) findViewById(R.id.content);
		goodsMore = (RelativeLayout) findViewById(R.id.goodsMore);
		joinRel = (RelativeLayout) findViewById(R.id.join);
		
		
		// The listener reads jsonObj, which is assigned further down in onCreate, so it is already
		// set by the time a click can happen.
		joinRel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (UserInfoUtils.isLogin(getApplicationContext())) {
					Bundle bd=new Bundle();
					bd.putString("activityId", jsonObj.getString("id"));
					bd.putString("activityName", jsonObj.getString("title"));
					// The time is cut to its first 16 characters, and the header text below is cut
					// the same way. substring throws if the stored value is shorter than that.
					bd.putString("activitytime", jsonObj.getString("activitytime").substring(0,16));
					HelpUtils.gotoActivity(ReplacementDetailActivity.this,
							ReplacementEditActivity.class,bd);
				} else {
					HelpUtils.gotoActivity(ReplacementDetailActivity.this,
							LoginActivity.class);
				}
				
			}
			
		});
		
		jsonObj = JSONObject
				.parseObject(this.getIntent().getStringExtra("jsonObj"));
		// The stored image path is passed through GlobalUtil.getImgUrl100_100 before the server
		// prefix is added, so the header asks for that derived path rather than the raw value.
		String imgUrl = "http://203.0.113.10:8080/"
				+ GlobalUtil.getImgUrl100_100(jsonObj.getString("imgurl"));
		// 加载图片
		ImageLoader.getInstance().displayImage(imgUrl, goodsImg,
				Globals.picOptions);

		// 设置数据
		title.setText(jsonObj.getString("title"));
		description.setText(jsonObj.getString("description"));
		activitytime.setText(jsonObj.getString("activitytime").substring(0,16));
		location.setText(jsonObj.getString("location"));
		numberlimit.setText("活动人数：" + jsonObj.getString("numberlimit"));
		incount.setText("参与物品(" + jsonObj.getString("incount") + ")");
	}

	/**
	 * The list is requested again on every resume, not only once in onCreate. A return from
	 * ReplacementEditActivity after a successful save therefore shows the new item.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 请求数据
		requestData();
	}

	public void requestData() {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("activityId", jsonObj.getString("id"));
		// Only pageSize is sent and no page number, so this preview only ever asks for the first
		// page.
		hashmap.put("pageSize", Globals.pageSize);

		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementItem/list.shtml", "", hashmap,
				new ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						if (!success) {
							return;
						}
						JSONArray jsonArr = JSONArray.parseArray(strResponse);
						// The first successful response builds the adapter, scrolls the ScrollView
						// back to the top and wires the "more" link once. Later responses only
						// push the new array into the existing adapter. A failed response leaves
						// the list untouched.
						if (adapter == null) {
							adapter = new ReplacementGoodsAdapter(
									ReplacementDetailActivity.this, jsonArr);
							listView.setAdapter(adapter);
							// 滚动到顶部
							content.scrollTo(0, 0);

							// 跳转到物品列表
							goodsMore.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bd = new Bundle();
									bd.putString("activityId",
											jsonObj.getString("id"));
									HelpUtils.gotoActivity(
											ReplacementDetailActivity.this,
											ReplacementGoodsActivity.class, bd);
								}
							});
						} else {
							adapter.update(jsonArr);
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
}
