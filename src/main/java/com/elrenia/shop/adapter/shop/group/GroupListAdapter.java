/*
 * Builds one row per element of a JSON array of groups: a title and, under it, a three-column grid
 * of that group's products. getView reads "activity_name", "activity_id" and "productList" from
 * the element at the row's position. It hands the product list to a new GroupChildAdapter for the
 * inner grid and makes the title container open GroupMoreActivity with the name and id. update
 * swaps in a whole new array and asks the list to redraw, and a null array counts as zero rows.
 */
package com.elrenia.shop.adapter.shop.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.group.GroupMoreActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.ForListGridView;

public class GroupListAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray jsonArr;

	public GroupListAdapter(Context mContext, JSONArray jsonArr) {
		this.mContext = mContext;
		this.jsonArr = jsonArr;
	}

	/**
	 * Replaces the backing array instead of merging into it; notifyDataSetChanged then makes the
	 * list call getCount and getView again against the new array.
	 */
	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the JSON element, so code reading getItem gets only a
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_tabspec1_tbtj, position);

		ForListGridView grid = (ForListGridView) viewHolder.getView(R.id.tbtj_grid);
		ImageView group_icon = (ImageView) viewHolder.getView(R.id.group_icon);
		TextView group_name = (TextView) viewHolder.getView(R.id.group_name);

		View grouptitle_container = viewHolder.getView(R.id.grouptitle_container);

		// The icon is hidden and the column count set on every bind, so a recycled row gets the
		// same settings as a freshly inflated one.
		group_icon.setVisibility(View.GONE);
		grid.setNumColumns(3);

		JSONObject jsonobj = jsonArr.getJSONObject(position);
		final String activity_name;
		// A missing name becomes an empty string, so both the visible title and the "title" extra
		// passed on click are never null.
		if (jsonobj.getString("activity_name") == null) {
			activity_name = "";
		} else {
			activity_name = jsonobj.getString("activity_name");
		}
		group_name.setText(activity_name);
		
		final String activity_id = jsonobj.getString("activity_id");

		JSONArray array = jsonobj.getJSONArray("productList");
		// A fresh child adapter is built on each bind, so scrolling back to a row rebuilds its
		// grid from the current "productList".
		GroupChildAdapter adapter = new GroupChildAdapter(mContext, array);
		grid.setAdapter(adapter);

		// A new listener is attached on every bind and captures this bind's name and id, so a
		// recycled container always opens the group shown at its current position.
		grouptitle_container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", activity_name);
				bundle.putString("activity_id", activity_id);
				HelpUtils.gotoActivity(mContext, GroupMoreActivity.class, bundle);
			}
		});

		return viewHolder.getConvertView();
	}

}
