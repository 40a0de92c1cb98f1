/*
 * Lists a fixed set of seven names in a list that has both pull-to-refresh and load-more disabled.
 * The inner CityAdapter binds each array entry, by position, to the cityname text of an
 * adapter_city row.
 */
package com.elrenia.shop.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.view.xlist.XListView;

public class CityListActivity extends BaseActivity {
	XListView city_listview;
	TextView city_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		city_listview = (XListView) findViewById(R.id.city_listview);
		city_name = (TextView) findViewById(R.id.city_name);
		city_listview.setPullLoadEnable(false);
		city_listview.setPullRefreshEnable(false);
		
		// 资源数据
		JSONArray jsonData = new JSONArray();
		// The list order matches the order of these add calls, since the adapter indexes the array
		// directly by position.
		jsonData.add("储居汇");
		jsonData.add("武汉");
		jsonData.add("十堰");
		jsonData.add("襄阳");
		jsonData.add("孝感");
		jsonData.add("仙桃");
		jsonData.add("宜昌");
		CityAdapter adapter = new CityAdapter(getApplicationContext(), jsonData);
		city_listview.setAdapter(adapter);
	}

	/**
	 * getCount returns the array size, or 0 when the array is null. getItem returns the position
	 * rather than the name, so code that needs the name must read jsonData.
	 */
	private class CityAdapter extends BaseAdapter {
		Context mContext;
		JSONArray jsonData;

		public CityAdapter(Context context, JSONArray jsonData) {
			this.mContext = context;
			this.jsonData = jsonData;
		}

		@Override
		public int getCount() {
			return jsonData == null ? 0 : jsonData.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The row and its holder come from ViewHolder.get, and the text is the array entry at
			// the same position, read with getString.
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.adapter_city, position);
			TextView cityname = (TextView) holder.getView(R.id.cityname);
			String mname=jsonData.getString(position);
			cityname.setText(mname);
			return holder.getConvertView();
		}

	}

}
