/*
 * List adapter for shop offers. Each JSONObject in jsonArr fills the title and describe TextViews
 * of adapter_business_yh_grid through the shared ViewHolder.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

/**
 * 商家优惠列表，每行一条优惠："title" 标题，"describe" 说明
 */
public class BusinessYHAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public BusinessYHAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}

	@Override
	public int getCount() {
		// A null array shows no rows.
		return jsonArr == null ? 0 : jsonArr.size();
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
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.adapter_business_yh_grid, position);
		TextView title = holder.getView(R.id.title);
		TextView describe = holder.getView(R.id.describe);
		// Each element must be a JSON object; the fields are read as strings, and a missing key
		// shows as empty text.
		JSONObject obj = jsonArr.getJSONObject(position);
		title.setText(obj.getString("title"));
		describe.setText(obj.getString("describe"));
		return holder.getConvertView();
	}
}
