/*
 * Renders a list of category sections, each row showing a section name above a nested grid. For
 * each row, getView reads the row's JSON object, sets the name, and builds a fresh TypeItemAdapter
 * from that object's "row_3" array for the row's ForListGridView. setCurrentType swaps the whole
 * data array and redraws.
 */
package com.elrenia.shop.adapter.shop.tab3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.view.ForListGridView;

public class ContentAdapter  extends BaseAdapter {

	Context mContext;
	JSONArray mDataArray;
	int currentType;
	
	public ContentAdapter(Context context,JSONArray jsonArray) {
		mContext = context;
		mDataArray = jsonArray;
	}
	
	/**
	 * Stores the type and the new array together, then notifies the list so getCount and getView
	 * read the new array on the next layout pass.
	 */
	public void setCurrentType(int currentType, JSONArray mDataArray) {
		this.currentType = currentType;
		this.mDataArray = mDataArray;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null array gives zero rows, so the list draws empty instead of throwing.
		return mDataArray == null ? 0 : mDataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_tab_spec3_content, position);
		
		TextView type_name = holder.getView(R.id.type_name);
		
		ForListGridView gridview = holder.getView(R.id.goods_leixing);
		
		JSONObject obj = mDataArray.getJSONObject(position);
		
		String name = obj.getString("name");
		
		type_name.setText(name);
		
		JSONArray ary = obj.getJSONArray("row_3");
		
		// A new TypeItemAdapter is built on every bind, so a recycled row view never keeps the
		// previous row's grid items.
		TypeItemAdapter adapter = new TypeItemAdapter(mContext, ary);
		
		gridview.setAdapter(adapter);
		
		
		return holder.getConvertView();
	}

}
