package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.bean.customer.SearchBean;

import java.util.List;

/**
 * 搜索历史关键字列表
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchBean> mList;

	public SearchAdapter(Context mContext, List<SearchBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_search, position);
		TextView search_txt = holder.getView(R.id.search_txt);
		search_txt.setText(mList.get(position).getKeyword());
		return holder.getConvertView();
	}
}
