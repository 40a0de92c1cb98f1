/*
 * PagerAdapter that uses each View in the given list as a page. The view is added to the container
 * when the pager shows it and removed when the pager releases it.
 */
package com.elrenia.shop.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 为页面的 ViewPager 适配器。列表由调用方持有，增加页面后调用 notifyDataSetChanged
 */
public class SimpleViewPagerAdapter extends PagerAdapter {

	private List<View> mViewList;

	public SimpleViewPagerAdapter(List<View> mViewList) {
		this.mViewList = mViewList;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// The same View instance is added again each time its page is built, so it must have no
		// parent by then; destroyItem removes it first.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
