/*
 * Subclass that adds no behaviour: both constructors pass straight to XCFlowLayout.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行的容器（搜索历史、分类标签）：子控件从左到右依次排列，一行放不下时换到下一行，与 XCFlowLayout 相同。
 */
public class FixLinearLayout extends XCFlowLayout {

	public FixLinearLayout(Context context) {
		super(context);
	}

	public FixLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
