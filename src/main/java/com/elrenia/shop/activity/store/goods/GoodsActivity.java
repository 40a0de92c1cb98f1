/*
 * Goods management screen with two tabs, each a fragment shown in a NoViewPager and switched by a
 * RadioGroup. currentPosition records the selected tab. The edit button flips isEditable, passes
 * the new state to the current tab's fragment and swaps the normal title bar for the edit title
 * bar. The add button opens AddGoodsActivity. TabAdapter keeps goodTab1 and goodTab2 pointing at
 * the fragment instances the pager actually displays.
 */
package com.elrenia.shop.activity.store.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.fragment.store.GoodsTab1Fragment;
import com.elrenia.shop.fragment.store.GoodsTab2Fragment;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.NoViewPager;

import java.util.List;

/**
 * 
 * @description 管理商品的activity
 */
public class GoodsActivity extends FragmentActivity implements View.OnClickListener {
	private NoViewPager mViewPager; // 滑动的界面
	private RadioGroup group; // 分页标题
	// 两个页卡的内容fragment
	GoodsTab1Fragment goodTab1;
	GoodsTab2Fragment goodTab2;
	List<View> mPageList;
	private View goodsEdit; // 商品编辑标题
	private View goodsAdd; // 商品添加
	private View title1; // 正常状态下的标题
	private View title2; // 编辑状态下的标题
	/**
	 * Either 0 or 1, set only by the radio listener; it decides which fragment receives the edit
	 * state.
	 */
	int currentPosition = 0;
	boolean isEditable = false; // 是否是编辑状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_goods);
		title1 = findViewById(R.id.order_title1);
		title2 = findViewById(R.id.order_title2);
		goodsEdit = findViewById(R.id.store_goods_title_edit);
		goodsAdd = findViewById(R.id.store_goods_title_add);
		mViewPager = (NoViewPager) findViewById(R.id.store_goods_viewpager);
		group = (RadioGroup) findViewById(R.id.store_goods_title_group);
		// Registers the radio listener, which must exist before group.check below runs.
		initTitle();

		goodTab1 = new GoodsTab1Fragment();
		goodTab2 = new GoodsTab2Fragment();
		FragmentPagerAdapter adapter = new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Checking the first radio fires the listener set in initTitle, which moves the pager to
		// page 0 and sets currentPosition to 0. The adapter therefore has to be attached first.
		group.check(R.id.store_goods_title_radio1);
	}

	/**
	 * 对筛选按钮视图的监听
	 */
	private void initTitle() {
		title1.setVisibility(View.VISIBLE);
		title2.setVisibility(View.GONE);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.store_goods_title_radio1:
					mViewPager.setCurrentItem(0);
					currentPosition = 0;
					break;
				case R.id.store_goods_title_radio2:
					mViewPager.setCurrentItem(1);
					currentPosition = 1;
					break;
				default:
					break;
				}
			}
		});
		goodsAdd.setOnClickListener(this);
		goodsEdit.setOnClickListener(this);
	}

	/**
	 * @description FragmentPagerAdapter
	 */
	private class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int positin) {
			// Any position other than 0 returns the second tab; getCount limits positions to 0 and
			// 1.
			return (positin == 0 ? goodTab1 : goodTab2);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a restored fragment, so keep the instance actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				goodTab1 = (GoodsTab1Fragment) fragment;
			} else {
				goodTab2 = (GoodsTab2Fragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	// 管理状态的改变监听
	public interface ManagerStatusChangeListener {
		public void updateStatus(boolean isEditable);

		public void updateData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_goods_title_add: // 添加商品
			HelpUtils.gotoActivity(this,AddGoodsActivity.class);
			break;
		case R.id.store_goods_title_edit: // 编辑商品
			changeStatus();
			break;
		default:
			break;
		}
	}

	private void changeStatus() {
		// Flipping the flag, for example from false to true, tells the current tab it is editable
		// and shows title2 in place of title1.
		isEditable = !isEditable;
		if (currentPosition == 0) {
			goodTab1.updateStatus(isEditable);
		} else {
			goodTab2.updateStatus(isEditable);
		}
		if (isEditable) {
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.VISIBLE);
		} else {
			title1.setVisibility(View.VISIBLE);
			title2.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		switch (view.getId()) {
		case R.id.order_title1_back:
			finish();
			// Plays the left-in and right-out slide animation for the close.
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
			break;
		case R.id.order_title2_cancle:
			// The cancel button is on title2, which is visible only while editing, so this call
			// always returns the screen to normal mode.
			changeStatus();
			break;
		default:
			break;
		}
	}

}
