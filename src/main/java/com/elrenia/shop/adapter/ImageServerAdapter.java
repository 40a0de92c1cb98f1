/*
 * Shows a grid of images whose relative paths come from a string array, prefixing each with a
 * fixed server base before ImageLoader displays it. Cells are recycled through a holder kept in
 * the view tag.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageServerAdapter extends BaseAdapter {

	private Context context;
	private String[] imgAry;
	
	public ImageServerAdapter(Context context,String[] imgAry) {
		this.context = context;
		this.imgAry = imgAry;
	}
	
	@Override
	public int getCount() {
		// A null array yields no cells.
		return imgAry == null ? 0 :imgAry.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHodler viewHodler;
		if (view == null) {
			viewHodler = new ViewHodler();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_image_grid, null);
			viewHodler.img = (ImageView) view.findViewById(R.id.img);
			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) view.getTag();
		}
		String imgUrl = imgAry[position];
		// Null or empty paths are skipped without calling ImageLoader, so a recycled cell keeps
		// the image it showed before.
		if(imgUrl != null && !imgUrl.equals("")){
			String realUrl = "http://203.0.113.10:8080/" + imgUrl;
			ImageLoader.getInstance().displayImage(realUrl, viewHodler.img, Globals.picOptions);
		}
		return view;
	}
	
	
	class ViewHodler {
		ImageView img;
	}
	
}
