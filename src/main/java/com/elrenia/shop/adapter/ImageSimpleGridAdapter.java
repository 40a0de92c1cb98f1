/*
 * Grid of images only, one per JSON object, taken from each object's "defaultpicurl" field.
 * Recycled cells carry their ImageView in a holder in the view tag, and each path is run through
 * GlobalUtil.getImgUrl100_100 and prefixed with the server base before ImageLoader loads it.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageSimpleGridAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;
	
	public ImageSimpleGridAdapter(Context context,JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}
	
	@Override
	public int getCount() {
		// Zero cells when the array is null.
		return jsonArr == null ? 0 :jsonArr.size();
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
		
		// Unlike ImageServerAdapter there is no empty check here, so every bind requests an image
		// for the current position.
		String imgUrl = jsonArr.getJSONObject(position).getString("defaultpicurl");
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), viewHodler.img, Globals.picOptions);
		return view;
	}
	
	
	class ViewHodler {
		ImageView img;
	}
	
}
