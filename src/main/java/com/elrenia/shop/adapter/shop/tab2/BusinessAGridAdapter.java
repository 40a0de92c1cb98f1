/*
 * Binds a JSON array of businesses to grid cells, one cell per array entry, each showing an image
 * with title, description, fan count and goods count. getView inflates the cell layout only when
 * no recycled view is passed in, and caches the child views in a ViewHodler stored as the view's
 * tag. It then fills them from the array entry at the given position.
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

public class BusinessAGridAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public BusinessAGridAdapter(Context context, JSONArray json) {
		this.context = context;
		this.jsonArr = json;
	}

	@Override
	public int getCount() {
		return jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the JSON entry, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHolder;
		// A recycled cell already carries its holder as the tag, so the layout is inflated and the
		// child views are looked up only once per cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_business_a_grid, null);
			viewHolder = new ViewHodler();
			viewHolder.businessImg = (ImageView) convertView.findViewById(R.id.businessImg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.describe = (TextView) convertView.findViewById(R.id.describe);
			viewHolder.fans = (TextView) convertView.findViewById(R.id.fans);
			viewHolder.goodsNum = (TextView) convertView.findViewById(R.id.goodsNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHodler) convertView.getTag();

		}

		// Each field is read as a string from the entry at this position; the image loads
		// asynchronously with the shared display options.
		ImageLoader.getInstance().displayImage(jsonArr.getJSONObject(position).getString("imgurl"), viewHolder.businessImg, Globals.picOptions);
		viewHolder.title.setText(jsonArr.getJSONObject(position).getString("title"));
		viewHolder.describe.setText(jsonArr.getJSONObject(position).getString("describe"));
		viewHolder.fans.setText(jsonArr.getJSONObject(position).getString("fans"));
		viewHolder.goodsNum.setText(jsonArr.getJSONObject(position).getString("goodsNum"));

		return convertView;
	}

	class ViewHodler {
		ImageView businessImg;
		TextView title, describe, fans, goodsNum;
	}

}
