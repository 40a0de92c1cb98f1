package com.elrenia.shop.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView的数据适配器：条目个数和每个条目的视图。
 */
public interface WheelViewAdapter {

	/**
	 * 条目个数
	 */
	int getItemsCount();

	/**
	 * 第index个条目的视图；convertView不为空时可以复用
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
