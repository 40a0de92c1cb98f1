package com.elrenia.shop.adapter.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

/**
 * 店铺首页的商品网格。还没有商品数据来源，固定显示几格布局中的示例商品
 */
public class StoreGirdViewAdapter extends BaseAdapter {

	/** 示例格数 */
	private static final int COUNT = 4;

	private Context mContext;

	public StoreGirdViewAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return COUNT;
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.store_adapter_store_griditem, position);
		return holder.getConvertView();
	}
}
