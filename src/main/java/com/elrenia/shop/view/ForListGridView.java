/*
 * GridView whose measurement always asks for its full content height, so a parent scroll container
 * gets the whole grid at once.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在ListView/ScrollView中使用的GridView：高度按全部条目展开，自身不再滚动。
 */
public class ForListGridView extends GridView {

	public ForListGridView(Context context) {
		super(context);
	}

	public ForListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForListGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给最大值，让GridView把所有行都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE is shifted right by 2 because a MeasureSpec keeps its mode in the top
		// two bits, leaving 30 bits for the size. AT_MOST with that bound lets the grid report the
		// height of all rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
