/*
 * List adapter for product specification rows. Each map in dataList is read with the keys "name"
 * and "value", and the values go into the two TextViews of adapter_property2 through the shared
 * ViewHolder.
 */
package com.elrenia.shop.adapter.shop.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 商品规格参数列表，每行一个属性："name" 为属性名，"value" 为属性值
 */
public class GoodsProperty2Adapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> dataList;

	public GoodsProperty2Adapter(Context mContext, List<HashMap<String, String>> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	public int getCount() {
		// A null list shows no rows.
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_property2, position);
		TextView name = holder.getView(R.id.property2_name);
		TextView value = holder.getView(R.id.property2_value);
		// The list is read again on each getView, so changes appear after notifyDataSetChanged; a
		// missing key gives null, which TextView shows as empty text.
		HashMap<String, String> map = dataList.get(position);
		name.setText(map.get("name"));
		value.setText(map.get("value"));
		return holder.getConvertView();
	}
}
