/*
 * Wraps a two-mode display in a single-row adapter. The one row holds a grid of products bound
 * through TabSpecTBTJAdapter and a list of recommendations bound through
 * DistributorRecommendAdapter, and a RadioGroup chooses which of the two is visible. update
 * replaces both arrays and the selected mode, then triggers a rebind. getView builds new child
 * adapters on every call and shows the grid for mode 0 or the list for mode 1. Radio changes are
 * passed on to the registered ChangeRadioListener. changeCheck drives the group from outside, so
 * getView must have run first to set the group field.
 */
package com.elrenia.shop.adapter.shop.tab2;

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
import com.elrenia.shop.view.ForListView;

public class DistributorInfoAdapter extends BaseAdapter {

	public interface ChangeRadioListener {
		public void changeRadio(int id);
	}

	private ChangeRadioListener listener;

	private ForListView listView;
	private ForListGridView gridView;
	private RadioGroup mGroup;
	private JSONArray productList;
	private JSONArray recommendList;
	/**
	 * The selected mode that getView applies: 0 shows the grid and 1 the list, while any other
	 * value leaves visibility as the recycled row had it.
	 */
	private int currItem = 0;

	private Context context;

	public DistributorInfoAdapter(Context context, JSONArray productList,
			JSONArray recommendList) {
		this.context = context;
		this.productList = productList;
		this.recommendList = recommendList;
	}

	public void setListener(ChangeRadioListener listener) {
		this.listener = listener;
	}

	public void update(JSONArray productList, JSONArray recommendList,
			int currItem) {

		this.productList = productList;
		this.recommendList = recommendList;
		this.currItem = currItem;

		notifyDataSetChanged();
	}

	public void changeCheck(int id) {
		mGroup.check(id);
	}

	@Override
	public int getCount() {
		// Exactly one row, because both child collections live inside it.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.adapter_distributor_info_content, position);

		gridView = (ForListGridView) viewHolder.getView(R.id.gridView);
		TabSpecTBTJAdapter gridAdapter = new TabSpecTBTJAdapter(context,
				productList);
		gridView.setAdapter(gridAdapter);

		listView = (ForListView) viewHolder.getView(R.id.listView);
		DistributorRecommendAdapter listAdapter = new DistributorRecommendAdapter(
				context, recommendList);
		listView.setAdapter(listAdapter);

		mGroup = (RadioGroup) viewHolder.getView(R.id.radio_group);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// The owner is told of every check change, including changes caused by changeCheck
				// calling check on the group.
				listener.changeRadio(checkedId);

				switch (checkedId) {
				case R.id.radio1:
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;
				case R.id.radio2:
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		// Visibility follows currItem, not the radio state, so a rebind after update restores the
		// mode passed to update.
		switch (currItem) {
		case 0:
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case 1:
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		return viewHolder.getConvertView();
	}
}
