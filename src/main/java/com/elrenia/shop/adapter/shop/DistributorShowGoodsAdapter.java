/*
 * Shows each product of a JSON array as one line, its name followed by its price in parentheses.
 * Tapping a row hands that row's product object to the DeleteClickListener given at construction.
 * update replaces the list and redraws.
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

public class DistributorShowGoodsAdapter extends BaseAdapter {
	
	public interface DeleteClickListener {
		public void onDeleteClickListener(JSONObject jsonObject);
	}
	
	private JSONArray productList;
	private DeleteClickListener listener;
	private Context mContext;
	
	public DistributorShowGoodsAdapter(Context context,JSONArray productList,DeleteClickListener listener){
		this.mContext=context;
		this.productList=productList;
		this.listener=listener;
	}
	
	public void update(JSONArray productList){
		this.productList=productList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return productList.size();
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
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_distributor_showgoods, position);
		TextView customproname = (TextView) hodler.getView(R.id.customproname);
		final JSONObject product = productList.getJSONObject(position);
		// For a customproname of "Tea" and a price of "12.5", the line reads Tea(¥ 12.5).
		customproname.setText(product.getString("customproname")+"(¥ "+product.getString("price")+")");
		View view = hodler.getConvertView();
		// The whole row is the click target, and a new listener on each bind keeps it pointing at
		// the product now shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteClickListener(product);
			}
		});
		return view;
	}

}
