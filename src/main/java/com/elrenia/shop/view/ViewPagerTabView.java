/*
 * Draws one red rectangle whose width is the view width divided by tabNum and whose left edge
 * follows the pager's fractional position. setTabNum and setOffset only store state and
 * invalidate; onDraw recomputes the rectangle from that state.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elrenia.shop.R;

/**
 * ViewPager上方标签下的滑动指示条：宽度为控件宽度除以标签数，跟随页面滑动平移。
 */
public class ViewPagerTabView extends View {

	private int tabNum = 1;
	private int position = 0;
	private float positionOffset = 0f;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewPagerTabView(Context context) {
		this(context, null);
	}

	public ViewPagerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(context.getResources().getColor(R.color.red));
	}

	/**
	 * 标签个数
	 */
	public void setTabNum(int num) {
		// Zero or negative counts become 1, so onDraw never divides by zero.
		tabNum = num > 0 ? num : 1;
		invalidate();
	}

	/**
	 * 当前页和向下一页滑动的比例（0~1），来自OnPageChangeListener.onPageScrolled
	 */
	public void setOffset(int position, float positionOffset) {
		this.position = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float tabWidth = getWidth() / (float) tabNum;
		// Example: 4 tabs on a 400 px view are 100 px each; position 1 with offset 0.5 puts left
		// at 150, halfway between tabs 1 and 2.
		float left = (position + positionOffset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
	}
}
