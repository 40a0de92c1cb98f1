/*
 * Sizes an ImageView to a scaleX-to-scaleY aspect ratio. In horizontal mode the height follows the
 * width; otherwise the width is scaled from the offered width. Both setBound overloads and
 * onMeasure share the ratio fields, and each overload requests a new layout.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	boolean isHorizontal = true;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 
	 * @param isHorizontal
	 *            是否水平（ X轴进行的操作）
	 * @param scaleX
	 *            X轴放大比例
	 * @param scaleY
	 *            Y轴放大比例
	 * @param width
	 *            基准宽度
	 */
	public void setBound(boolean isHorizontal, float scaleX, float scaleY,
			int width) {
		this.isHorizontal = isHorizontal;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Horizontal mode with scaleX 4, scaleY 3 and width 400 gives height 300. Vertical mode
		// scales only the width and leaves the height parameter at 0.
		int measuredWidth = width;
		int measuredHeight = 0;
		if (isHorizontal) {
			measuredHeight = (int) (scaleY / scaleX * measuredWidth);
		} else {
			measuredWidth = (int) (scaleX / scaleY * measuredWidth);
		}
		// The layout params must already exist, so the view has to be inflated or added to a
		// parent first.
		getLayoutParams().width = measuredWidth;
		getLayoutParams().height = measuredHeight;
		requestLayout();
	}

	public void setBound(boolean isHorizontal, float scaleX, float scaleY) {
		this.isHorizontal = isHorizontal;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int wSize = MeasureSpec.getSize(widthMeasureSpec);
		 int hSize = MeasureSpec.getSize(heightMeasureSpec);
		 int curWidth =wSize;
		 int curHeight = hSize;
			// Vertical mode also starts from the offered width, not the height: scaleX 2, scaleY 1
			// and a 300 px width give 600.
			if (isHorizontal) {
				curHeight = (int) (scaleY/scaleX * curWidth);
			} else {
				curWidth = (int) (scaleX/scaleY * curWidth);
			}
		super.onMeasure(curWidth, curHeight);
		if (curHeight != 0 && curWidth != 0)
			setMeasuredDimension(curWidth, curHeight);
		else {
			if (isHorizontal) {
				curWidth = wSize;
				curHeight = (int) (scaleY/scaleX * curWidth);
			} else {
				curHeight = MeasureSpec.makeMeasureSpec(hSize,
						MeasureSpec.EXACTLY);
				curWidth = (int) (scaleX/scaleY * curWidth);
			}
			setMeasuredDimension(curWidth, curHeight);
		}
	}

}
