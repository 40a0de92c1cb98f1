/*
 * Row helper for list adapters. get either reuses the holder stored as the tag of a recycled row
 * or inflates a new row, and getView caches child lookups by id so that findViewById runs once per
 * id per row. Adapters call get, then getView for each child, then return getConvertView.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的列表项 ViewHolder：列表项 View 由布局生成一次，查到的子 View 按 id 缓存，
 * 复用 convertView 时直接取出。
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;
	private final int mLayoutId;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mLayoutId = layoutId;
		this.mPosition = position;
		// With attachToRoot false the parent only supplies layout params; the list attaches the
		// row itself.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder so that get can recover the holder when the
		// row is reused.
		mConvertView.setTag(this);
	}

	/**
	 * 取得 ViewHolder：convertView 为空，或不是由同一布局生成的（同一列表里有的行用了别的布局），
	 * 就新建一个；否则复用 convertView 上的 ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.mLayoutId == layoutId) {
				// On reuse only the position changes; the cached child views still belong to this
				// row.
				holder.mPosition = position;
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	/**
	 * 通过 id 取得列表项中的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is stored as null, so later calls for that id get null and repeat the
			// lookup.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
