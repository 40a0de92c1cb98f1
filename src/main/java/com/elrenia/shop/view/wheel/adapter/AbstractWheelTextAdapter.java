/*
 * Turns each wheel item into a single-line centered TextView: a passed-in TextView is reused,
 * anything else is replaced by a newly styled one, and the text comes from the subclass's
 * getItemText.
 */
package com.elrenia.shop.view.wheel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrenia.shop.R;

/**
 * 文字条目的wheel适配器：每个条目是一行居中的文字，子类只需给出条目个数和每个条目的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	// 条目文字大小（sp）
	private static final int TEXT_SIZE = 16;

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 第index个条目的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView;
		// Styling is applied only when a view is created; a reused TextView keeps it and only gets
		// new text.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			// WheelView自己测量绘制条目，不会加到布局里；没有LayoutParams时复用的TextView改文字会出错
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TEXT_SIZE);
			textView.setTextColor(context.getResources().getColor(R.color.font_black));
			textView.setMaxLines(1);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(pad, pad, pad, pad);
		}
		CharSequence text = getItemText(index);
		// A null text, e.g. for an index the subclass does not know, shows as an empty row.
		textView.setText(text == null ? "" : text);
		return textView;
	}
}
