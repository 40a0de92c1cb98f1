/*
 * Detail screen for one announcement or help item. It reads the "jsonObj" string extra, parses it
 * with fastjson, and shows the bt, ccsj and content fields in three TextViews.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 公告/帮助详情：显示列表传来的条目（jsonObj）的标题bt、时间ccsj和内容content
 */
public class TopShopDetailActivity extends BaseActivity {

	TextView topshop_title, topshop_time, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topshop_detail);
		topshop_title = (TextView) findViewById(R.id.topshop_title);
		topshop_time = (TextView) findViewById(R.id.topshop_time);
		content = (TextView) findViewById(R.id.content);

		String jsonStr = getIntent().getExtras().getString("jsonObj", "");
		JSONObject jsonObj = JSONObject.parseObject(jsonStr);
		topshop_title.setText(jsonObj.getString("bt"));
		// Keeps the first 16 characters, which cuts a "yyyy-MM-dd HH:mm:ss" timestamp to
		// "yyyy-MM-dd HH:mm"; ccsj must have at least 16 characters.
		topshop_time.setText(jsonObj.getString("ccsj").substring(0, 16));
		content.setText(jsonObj.getString("content"));
	}
}
