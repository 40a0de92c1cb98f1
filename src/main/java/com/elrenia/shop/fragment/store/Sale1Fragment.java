/*
 * Shows a pull-to-refresh list of 120 placeholder entries held in a JSONArray, and opens the sale
 * detail screen when a row is tapped. A pull-to-refresh waits two seconds, then stops the spinner
 * and refills the same array. Refilling in place lets the adapter, which was given that array,
 * pick up the change through notifyDataSetChanged. sortView, called by the host activity, only
 * shows a toast naming the sort type.
 */
package com.elrenia.shop.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.store.sale.SaleActivity;
import com.elrenia.shop.activity.store.sale.SaleDeatilActivity;
import com.elrenia.shop.adapter.store.SaleAdapter;
import com.elrenia.shop.fragment.BaseFragment;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

public class Sale1Fragment extends BaseFragment implements SaleActivity.SortClickListener {
	
	private XListView xlistView;
	private SaleAdapter adapter;
	private JSONArray array;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_market_tab1, null);
		// The list is found here so that onViewCreated can set it up.
		xlistView=(XListView)view.findViewById(R.id.market_tab1_xlist);
		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
	
		xlistView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// flag is false while a refresh is pending and set back to true when the delayed
				// task finishes.
				flag=false;
				// The Handler is created on the UI thread, so the delayed task also runs there and
				// may touch the list and adapter.
				Handler handler=new Handler();
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						xlistView.stopRefresh();
						// Clears and refills the array the adapter already holds; assigning a new
						// array would leave the adapter showing the old data.
						array.clear();
						for (int i = 0; i < 120; i++) {
							array.add(i+"");
						}
						adapter.notifyDataSetChanged();
						flag=true;
					}
				};
				handler.postDelayed(runnable, 2000);
			}
			@Override
			public void onLoadMore() {
			}
		});
		


		// Built after the listener is set, but the listener runs only when the user pulls, and by
		// then array and adapter exist.
		array=new JSONArray();
		for (int i = 0; i < 120; i++) {
			array.add(i+"");
		}
		adapter=new SaleAdapter(getActivity(),array,true);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				
				intent.setClass(getActivity(), SaleDeatilActivity.class);
				// Type 0 is sent from this list; the other sale list sends 1 to the same detail
				// screen.
				intent.putExtra("Type", 0);
				getActivity().startActivity(intent);
			}
		});
	}
	@Override
	public void sortView(int sortType) {
		// Only shows a toast with the sort type; the list order is not changed.
		CustomerToast.showToast(getActivity(), "1111当前排序类型："+sortType);
	}
	boolean flag=true;
}
