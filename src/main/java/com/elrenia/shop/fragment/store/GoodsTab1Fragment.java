/*
 * Shows two swipeable pages built from the same layout, with a two-button radio group and a moving
 * tab indicator kept in step with the pager. onViewCreated finds the views, wires the radio
 * listener, then calls initViewPager, which builds the pages and adds a page-change listener that
 * checks the matching radio. The host activity drives updateStatus, which slides the edit menu of
 * the visible page in or hides every menu left open. The editMenu fields and menuVisiable flags
 * are shared by initViewPager and updateStatus, so updateStatus only works after onViewCreated has
 * run.
 */
package com.elrenia.shop.fragment.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.CommonOnPageChangeListener;
import com.elrenia.shop.activity.store.goods.GoodsActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.view.ViewPagerTabView;

import java.util.ArrayList;

public class GoodsTab1Fragment extends Fragment implements GoodsActivity.ManagerStatusChangeListener{
	private RadioGroup group;
	private ViewPagerTabView moveImg; 
	private SimpleViewPagerAdapter adapter;
	private ArrayList<View> mPageList;
	private ViewPager mViewPager;
	/**
	 * Index of the page in view (0 or 1); written by the radio listener, by onPageSelected and by
	 * onViewCreated.
	 */
	private int currentPagerPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_fragment_goods1, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		group = (RadioGroup) view.findViewById(R.id.tab_goods_store_group);
		moveImg = (ViewPagerTabView)view.findViewById(R.id.tab_goods_store_img_move);
		mViewPager=(ViewPager)view.findViewById(R.id.tab_goods_store_viewpager);
		// Maps each radio id to its page index and moves the pager there; an id matching neither
		// case leaves the previous index and re-selects that page.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
      		@Override 
            public void onCheckedChanged(RadioGroup group, int checkedId) { 
      			switch (checkedId) {
				case R.id.tab_goods_store_radio1:
					currentPagerPosition = 0;	
					break;
				case R.id.tab_goods_store_radio2:
					currentPagerPosition = 1;	
					break;
				}
      			mViewPager.setCurrentItem(currentPagerPosition);
            } 
      	}); 

		// Two tabs, matching the two pages added in initViewPager and the count given to
		// CommonOnPageChangeListener.
		moveImg.setTabNum(2); 
		// Must follow the findViewById calls above, since initViewPager uses mViewPager and
		// moveImg.
		initViewPager();
		currentPagerPosition = 0;
  		mViewPager.setCurrentItem(currentPagerPosition);
	}
	
	/**
	 * Both pages inflate store_goods_popupmenu, and each page's edit menu is saved so updateStatus
	 * can show or hide it.
	 */
	private void initViewPager() {
		mPageList=new ArrayList<View>();
		View view1=View.inflate(getActivity(), R.layout.store_goods_popupmenu, null);
		
		editMenu1 = view1.findViewById(R.id.tab_goods_insale_editmenu); 
		
		mPageList.add(view1);
		View view2=View.inflate(getActivity(), R.layout.store_goods_popupmenu, null);
		
		editMenu2 = view2.findViewById(R.id.tab_goods_insale_editmenu); 
		
		mPageList.add(view2);
		adapter=new SimpleViewPagerAdapter(mPageList);
		mViewPager.setAdapter(adapter);
		// Moves moveImg as pages scroll; its selection callback keeps the radio group matching a
		// swiped page.
		CommonOnPageChangeListener pageChangeListener = new CommonOnPageChangeListener(moveImg,2);
		pageChangeListener.setOnPagerSeletcedListener(new CommonOnPageChangeListener.OnPagerSeletcedListener() {
			@Override
			public void onPageSelected(int position) {
				currentPagerPosition = position;
				// A swipe to page 1 checks radio2, whose listener then sets the pager to page 1,
				// the page already showing.
				group.check(position == 0 ? R.id.tab_goods_store_radio1 : R.id.tab_goods_store_radio2);
			}
		});
		mViewPager.setOnPageChangeListener(pageChangeListener);
		initChildView1(view1);
		initChildView2(view2);
	}
	
	private void initChildView1(View view){ 
	
	} 
	private void initChildView2(View view){ 
		
	} 
	
	/**
	 * Edit menus of page 0 and page 1, set in initViewPager and toggled by updateStatus.
	 */
	View editMenu1;
	View editMenu2;
	// Shows the edit menu of the current page when checked, hides any open menu otherwise
	@Override
	public void updateStatus(boolean isCheck) {
		System.out.println(isCheck);
		// Example: page 1 in view and isCheck true slides editMenu2 in and sets menuVisiable2;
		// with isCheck false both cases run the same hiding code.
		switch (mViewPager.getCurrentItem()) {
		case 0:
			if(isCheck){
				menuVisiable1 = true;
				editMenu1.setVisibility(View.VISIBLE);
				editMenu1.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.in_from_bottom));
			}else{
				if(menuVisiable1){
					// The exit animation is started before the view is set GONE.
					editMenu1.startAnimation(AnimationUtils.loadAnimation(
									getActivity(), R.anim.out_to_bottomt));
					editMenu1.setVisibility(View.GONE);
					menuVisiable1 = false;
				}
				if(menuVisiable2){
					editMenu2.startAnimation(AnimationUtils.loadAnimation(
									getActivity(), R.anim.out_to_bottomt));
					editMenu2.setVisibility(View.GONE);
					menuVisiable2 = false;
				}
				
			}
			break;
		case 1:
			if(isCheck){
				menuVisiable2 = true;
				editMenu2.setVisibility(View.VISIBLE);
				editMenu2.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.in_from_bottom));
			}else{
				if(menuVisiable1){
					editMenu1.startAnimation(AnimationUtils.loadAnimation(
									getActivity(), R.anim.out_to_bottomt));
					editMenu1.setVisibility(View.GONE);
					menuVisiable1 = false;
				}
				if(menuVisiable2){
					editMenu2.startAnimation(AnimationUtils.loadAnimation(
									getActivity(), R.anim.out_to_bottomt));
					editMenu2.setVisibility(View.GONE);
					menuVisiable2 = false;
				}
			}
			break;
		}
	}
	/**
	 * Record which menu was last shown, so a false update hides it even after the user swiped to
	 * the other page, and a menu never shown is not animated out.
	 */
	boolean menuVisiable1 = false;
	boolean menuVisiable2 = false;
	/**
	 * Empty body; nothing is reloaded here when the host asks for fresh data.
	 */
	@Override
	public void updateData() {
	}
}
