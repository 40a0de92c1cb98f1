/*
 * ViewPager whose two touch hooks both return false, so no swipe turns a page and touches go on to
 * the child views.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的ViewPager，只能通过setCurrentItem切换页面。
 */
public class NoViewPager extends ViewPager {

	public NoViewPager(Context context) {
		super(context);
	}

	public NoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件交给页面里的控件
		return false;
	}

	/**
	 * Returning false also sends any event that arrives here unconsumed back up to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 自身不处理滑动
		return false;
	}
}
