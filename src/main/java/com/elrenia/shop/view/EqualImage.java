/*
 * Measures an ImageView as a square whose side is the smaller of the width and height offered by
 * the parent. When that minimum is zero, for example with an unbounded zero height, it falls back
 * to a value built from the width alone.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EqualImage extends ImageView {

	public EqualImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EqualImage(Context context) {
		super(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int wSize = MeasureSpec.getSize(widthMeasureSpec);
		 int hSize = MeasureSpec.getSize(heightMeasureSpec);
		 int size = Math.min(wSize, hSize);
		super.onMeasure(size, size);
		if (size != 0)
			setMeasuredDimension(size, size);
		else {
			int widthSize = MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY);
			setMeasuredDimension(widthSize, widthSize);
		}
	}
}
