/*
 * Binds a JSON array of items to grid cells that show each item's price and an image. getView
 * reuses recycled cells through a holder stored as the view tag, reads "price" and "defaultpicurl"
 * from the object at the position, and hands the image to the shared ImageLoader.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePriceGridAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;
	
	public ImagePriceGridAdapter(Context context,JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}
	
	@Override
	public int getCount() {
		// A null array gives zero cells, so getView is never asked to read from it.
		return jsonArr == null ? 0 :jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHodler viewHodler;
		// Only a new cell inflates and looks up its child views; a recycled one gets them back
		// from its tag.
		if (view == null) {
			viewHodler = new ViewHodler();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_image_price_grid, null);
			viewHodler.img = (ImageView) view.findViewById(R.id.img);
			viewHodler.price = (TextView) view.findViewById(R.id.price);
			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) view.getTag();
		}
		// Prefixes the yen sign, e.g. a price of "12.5" shows "¥12.5".
		viewHodler.price.setText("¥"+jsonArr.getJSONObject(position).getString("price"));
		
		String imgUrl = jsonArr.getJSONObject(position).getString("defaultpicurl");
		// The path goes through GlobalUtil.getImgUrl100_100 before the server base is prepended.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), viewHodler.img, Globals.picOptions);
		return view;
	}
	
	
	class ViewHodler {
		ImageView img;
		TextView price;
	}
	
}
