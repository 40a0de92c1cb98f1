/*
 * Grid adapter that shows one image for each URL string. Each cell gets a ViewHolder around
 * adapter_image_grid, and the Universal Image Loader singleton loads the URL into the cell's
 * ImageView with Globals.picOptions.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片网格，每格显示一个完整的图片地址
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;

	public ImageAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid instead of an error.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.adapter_image_grid, position);
		ImageView img = holder.getView(R.id.img);
		// The loader fetches and shows the image asynchronously, so the cell can briefly show
		// whatever picOptions places there first.
		ImageLoader.getInstance().displayImage(urls[position], img, Globals.picOptions);
		return holder.getConvertView();
	}
}
