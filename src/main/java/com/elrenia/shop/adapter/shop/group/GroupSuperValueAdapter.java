/*
 * Shows one row per time slot in a JSON array, with the slot's "timestart" text. A slot whose
 * "selected" value is non-null is painted with a red background, white text and the status label
 * "抢购中". update only swaps the array reference.
 */
package com.elrenia.shop.adapter.shop.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

public class GroupSuperValueAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray timeList;

	public GroupSuperValueAdapter(Context mContext, JSONArray timeList) {
		this.mContext = mContext;
		this.timeList = timeList;
	}

	/**
	 * Only the reference changes here; notifyDataSetChanged is not called, so rows are rebuilt
	 * only when the list next asks for them.
	 */
	public void update(JSONArray timeList) {
		this.timeList = timeList;
	}

	@Override
	public int getCount() {
		// Counts come straight from the array, so the constructor and update must be given a
		// non-null array.
		return timeList.size();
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

		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_group_supervalue, position);

		TextView time = (TextView) holder.getView(R.id.time);
		TextView status = (TextView) holder.getView(R.id.status);

		time.setText(timeList.getJSONObject(position).getString("timestart"));

		View view = holder.getConvertView();
		// The test is on presence, not on truth: any non-null "selected" value triggers the
		// highlight. No branch here sets the colours or the status text for other rows.
		if (timeList.getJSONObject(position).getBoolean("selected") != null) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			time.setTextColor(mContext.getResources().getColor(R.color.white));
			status.setText("抢购中");
			status.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		return view;
	}

}
