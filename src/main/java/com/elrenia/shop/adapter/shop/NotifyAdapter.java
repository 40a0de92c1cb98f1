package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

/**
 * 通知列表。还没有通知数据来源，固定显示几行布局中的示例通知
 */
public class NotifyAdapter extends BaseAdapter {

	/** 示例行数 */
	private static final int COUNT = 3;

	private Context mContext;

	public NotifyAdapter(Context mContext) {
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_notify, position);
		return holder.getConvertView();
	}
}
