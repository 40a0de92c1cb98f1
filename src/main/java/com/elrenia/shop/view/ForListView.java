/*
 * ListView measured at its full content height, so an enclosing scroll container receives every
 * item at once and the list has nothing left to scroll.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ListView/ScrollView中使用的ListView：高度按全部条目展开，自身不再滚动。
 */
public class ForListView extends ListView {

	public ForListView(Context context) {
		super(context);
	}

	public ForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给最大值，让ListView把所有条目都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size fits in the 30 bits left below the two mode bits; given AT_MOST, ListView
		// measures every child and sums their heights.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
