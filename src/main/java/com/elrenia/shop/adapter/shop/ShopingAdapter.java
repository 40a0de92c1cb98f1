/*
 * A list adapter that always has one row. The row holds a product grid and a radio group. Each
 * bind gives the grid a new TabSpecTBTJAdapter over the current products, so update reaches the
 * grid through the rebind that notifyDataSetChanged causes. Radio changes are passed to the
 * ChangeRadioListener, and changeCheck selects a button in the group from the last bind.
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.tab1.TabSpecTBTJAdapter;
import com.elrenia.shop.view.ForListGridView;

/**
 * 商城适配器
 */
public class ShopingAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray products;
	/**
	 * mGroup and gridView are the views from the most recent getView; changeCheck needs getView to
	 * have run first.
	 */
	private RadioGroup mGroup;
	private ForListGridView gridView;

	/**
	 * Must be set before any radio change. RadioGroup.check also fires the change listener, so
	 * changeCheck calls it too.
	 */
	private ChangeRadioListener listener;

	public void setListener(ChangeRadioListener listener) {
		this.listener = listener;
	}

	public ShopingAdapter(Context context, JSONArray products) {
		this.mContext = context;
		this.products = products;
	}

	public void update(JSONArray products) {
		this.products = products;
		notifyDataSetChanged();
	}

	public void changeCheck(int id) {
		mGroup.check(id);
	}

	@Override
	public int getCount() {
		return 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_shoping, position);
		gridView = viewHolder.getView(R.id.gridView);
		// A new grid adapter is made on every bind over the products reference held at that
		// moment.
		TabSpecTBTJAdapter gridAdapter = new TabSpecTBTJAdapter(mContext,
				products);
		gridView.setAdapter(gridAdapter);

		mGroup = viewHolder.getView(R.id.radio_group);

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener.changeRadio(checkedId);
			}
		});
		return viewHolder.getConvertView();
	}

	public interface ChangeRadioListener {
		public void changeRadio(int checkedId);
	}
}
