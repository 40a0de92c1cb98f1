/*
 * Serves array elements as wheel texts, passing CharSequence elements through unchanged; an
 * out-of-range index or a null element yields null, which the base adapter shows as an empty row.
 */
package com.elrenia.shop.view.wheel.adapter;

import android.content.Context;

/**
 * 数组数据的wheel适配器，条目文字为元素的toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
