/*
 * Shows a pull-to-refresh goods list with an edit menu that the host activity toggles through
 * updateStatus. onViewCreated finds the views, sets up an adapter over a list that starts empty,
 * and opens the goods detail screen for any tapped row. updateStatus switches the adapter's
 * editable state and slides the menu in or out, so it depends on onViewCreated having run first.
 */
package com.elrenia.shop.fragment.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.store.goods.GoodsActivity;
import com.elrenia.shop.activity.store.goods.GoodsInfoActivity;
import com.elrenia.shop.adapter.store.GoodsTab2Adapter;
import com.elrenia.shop.bean.store.GoodsBean;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class GoodsTab2Fragment extends Fragment implements View.OnClickListener,GoodsActivity.ManagerStatusChangeListener{
	private XListView mXlistView;
	private View menuView;
	private View tabDelete;
	private GoodsTab2Adapter listAdapter;
	/**
	 * Same list object handed to the adapter; nothing in this class adds items to it.
	 */
	List<GoodsBean> mListData;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_fragment_goods2, null);
	}
	
	@Override
	public void onViewCreated(View currentView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(currentView, savedInstanceState);
		mXlistView = (XListView) currentView.findViewById(R.id.store_goods_recommend_xlistview);
		menuView =  currentView.findViewById(R.id.store_goods_recommend_editmenu);
		tabDelete = currentView.findViewById(R.id.tab_goods_recommend_delete);
		// Pull-to-refresh is enabled, but no XListViewListener is set here, so nothing reloads the
		// list.
		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(true);
		mListData = new ArrayList<GoodsBean>();
		listAdapter = new GoodsTab2Adapter(getActivity(),mListData,false);
		tabDelete.setOnClickListener(this);
		mXlistView.setAdapter(listAdapter);
		
		// Every row opens GoodsInfoActivity the same way; position and id are not passed on.
		mXlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HelpUtils.gotoActivity(getActivity(), GoodsInfoActivity.class);
			}
		});
	}
	
	
	/**
	 * Registered for the delete tab, but the body is empty, so clicks on it do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	@Override
	public void updateStatus(boolean isEditable) {
		// The adapter is updated before the menu, so the rows and the menu change together in one
		// call.
		listAdapter.setEditable(isEditable);
		if(isEditable){
			menuView.setVisibility(View.VISIBLE);
			menuView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.in_from_bottom));
		}else{
			// A false update always plays the exit animation, even when the menu is already gone.
			menuView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.out_to_bottomt));
			menuView.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateData() {
		
	}
}
