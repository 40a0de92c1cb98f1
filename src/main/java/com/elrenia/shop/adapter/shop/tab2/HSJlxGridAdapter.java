/*
 * Binds a fastjson array into grid cells of adapter_tab_spec2_hsj_grid. Each cell shows an
 * object's title and describe text and loads its imgurl into the image view through the shared
 * ImageLoader. Cells are reused through a ViewHodler kept in the view tag, and getItem and
 * getItemId both return the position itself.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HSJlxGridAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArr;
	public HSJlxGridAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}
	@Override
	public int getCount() {
		// The array given to the constructor must be non-null, since its size is read directly.
		return jsonArr.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tab_spec2_hsj_grid, null);
			viewHodler = new ViewHodler();
			viewHodler.lxImg = (ImageView) convertView.findViewById(R.id.lxImg);
			viewHodler.title = (TextView) convertView.findViewById(R.id.title);
			viewHodler.describe = (TextView) convertView.findViewById(R.id.describe);
			convertView.setTag(viewHodler);
		}else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.title.setText(jsonArr.getJSONObject(position).getString("title"));
		viewHodler.describe.setText(jsonArr.getJSONObject(position).getString("describe"));
		// The image is requested on every bind, so a reused cell gets the picture for this
		// position.
		ImageLoader.getInstance().displayImage(jsonArr.getJSONObject(position).getString("imgurl"), 
				viewHodler.lxImg, Globals.picOptions);
		return convertView;
	}

	class ViewHodler {
		ImageView lxImg;
		TextView title;
		TextView describe;
	}
}
