/*
 * Shows a pull-to-refresh list of placeholder entries held in a JSONArray, using the same layout
 * and adapter as the first sale list. It starts with three entries. A pull-to-refresh waits two
 * seconds, then stops the spinner and refills the same array with ten entries, which the adapter
 * picks up through notifyDataSetChanged. A tapped row opens the sale detail screen with Type 1,
 * and sortView, called by the host activity, only shows a toast naming the sort type.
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

public class Sale2Fragment extends BaseFragment implements SaleActivity.SortClickListener{
	
	private XListView xlistView;
	private SaleAdapter adapter;
	private JSONArray array;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_market_tab1, null);
		// Reuses the store_market_tab1 layout and its list id from the first sale list.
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
				// flag stays false from the start of a refresh until the delayed task below sets
				// it to true.
				flag=false;
				Handler handler=new Handler();
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						xlistView.stopRefresh();
						// Refilled in place, so the list grows from the first 3 entries to 10 ("0"
						// to "9") after the first refresh.
						array.clear();
						for (int i = 0; i < 10; i++) {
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
		

		// The listener above runs only on a user pull, after this array and the adapter exist.
		array=new JSONArray();
		for (int i = 0; i < 3; i++) {
			array.add(i+"");
		}
		// Same adapter class as the first sale list, with false as its third argument there given
		// true.
		adapter=new SaleAdapter(getActivity(),array,false);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				
				intent.setClass(getActivity(), SaleDeatilActivity.class);
				// Type 1 is sent from this list; the first sale list sends 0 to the same detail
				// screen.
				intent.putExtra("Type", 1);
				getActivity().startActivity(intent);
			}
		});
	}
	@Override
	public void sortView(int sortType) {
		// Only shows a toast with the sort type; the list order is not changed.
		CustomerToast.showToast(getActivity(), "222当前排序类型："+sortType);
	}
	boolean flag=true;
}
