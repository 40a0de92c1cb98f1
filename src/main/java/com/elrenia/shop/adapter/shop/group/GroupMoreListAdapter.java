/*
 * Uses GroupChildAdapter's item binding for the see-more list, with adapter_groupmore as the row
 * layout; updateData replaces the array and redraws the list.
 */
package com.elrenia.shop.adapter.shop.group;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;

/**
 * 团购活动“查看更多”的商品列表：与团购首页活动格子同样的商品项（GroupChildAdapter），每行一个
 */
public class GroupMoreListAdapter extends GroupChildAdapter {

	public GroupMoreListAdapter(Context context, JSONArray jsonArr) {
		super(context, jsonArr);
		layout = R.layout.adapter_groupmore;
	}

	public void updateData(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}
}
