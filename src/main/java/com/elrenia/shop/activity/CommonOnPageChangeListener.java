/*
 * Connects a ViewPager to a ViewPagerTabView indicator. The constructor tells the indicator how
 * many tabs there are. Each scroll event moves the indicator by page index plus fraction. Page
 * selection is passed to an optional listener that can be set at any time.
 */
package com.elrenia.shop.activity;

import android.support.v4.view.ViewPager;

import com.elrenia.shop.view.ViewPagerTabView;

public class CommonOnPageChangeListener implements ViewPager.OnPageChangeListener {

	ViewPagerTabView moveImg;
	OnPagerSeletcedListener onPagerSeletcedListener;

	public CommonOnPageChangeListener(ViewPagerTabView moveImg, int allNum) {
		super();
		this.moveImg = moveImg;
		moveImg.setTabNum(allNum);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// positionOffset runs from 0 toward 1 as the next page slides in, so position 1 with
		// offset 0.5 puts the indicator halfway between tabs 1 and 2.
		moveImg.setOffset(position, positionOffset);
	}

	@Override
	public void onPageSelected(int index) {
		// A selection is ignored while no listener has been set.
		if (null != onPagerSeletcedListener)
			onPagerSeletcedListener.onPageSelected(index);
	}

	public void setOnPagerSeletcedListener(
			OnPagerSeletcedListener onPagerSeletcedListener) {
		this.onPagerSeletcedListener = onPagerSeletcedListener;
	}

	public interface OnPagerSeletcedListener {
		public void onPageSelected(int position);
	}
}
