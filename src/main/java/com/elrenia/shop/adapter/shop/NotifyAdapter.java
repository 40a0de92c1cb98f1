/*
 * List adapter that shows a fixed number of rows of one layout without binding any data, so each
 * row shows what the layout itself contains. The public constructor uses three rows of
 * adapter_notify, and subclasses pass their own count and layout.
 */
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

	private Context mContext;
	private int count;
	private int layout;

	public NotifyAdapter(Context mContext) {
		this(mContext, 3, R.layout.adapter_notify);
	}

	/** 固定显示 count 行 layout 布局中的示例内容 */
	protected NotifyAdapter(Context mContext, int count, int layout) {
		this.mContext = mContext;
		this.count = count;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return count;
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layout, position);
		// No child view is filled in, so a recycled row is returned unchanged.
		return holder.getConvertView();
	}
}
