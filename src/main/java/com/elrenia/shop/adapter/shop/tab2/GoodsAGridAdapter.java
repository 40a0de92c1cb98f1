/*
 * Binds a fastjson array of goods into grid cells of adapter_goods_a_grid, one JSONObject per
 * position. getView reuses the cell's cached ViewHodler and loads the imgurl image through the
 * shared ImageLoader with Globals.picOptions. It then sets the title, current price, old price and
 * time from the keys of the same names. The array must be non-null, since getCount reads its size
 * directly.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.content.Context;
import android.graphics.Paint;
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

public class GoodsAGridAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArr;

	public GoodsAGridAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}

	@Override
	public int getCount() {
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
		// A newly inflated cell keeps its child views in the tag, so a reused cell must carry a
		// ViewHodler.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_goods_a_grid, null);
			viewHodler = new ViewHodler();
			viewHodler.goodsImg = (ImageView) convertView
					.findViewById(R.id.goodsImg);
			viewHodler.title = (TextView) convertView.findViewById(R.id.title);
			viewHodler.priceNow = (TextView) convertView
					.findViewById(R.id.priceNow);
			viewHodler.priceOld = (TextView) convertView
					.findViewById(R.id.priceOld);
			viewHodler.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// getJSONObject(position) is called again for each field, but all values come from the
		// same object; a missing key gives null text.
		ImageLoader.getInstance().displayImage(
				jsonArr.getJSONObject(position).getString("imgurl"),
				viewHodler.goodsImg, Globals.picOptions);
		viewHodler.title.setText(jsonArr.getJSONObject(position).getString(
				"title"));
		viewHodler.priceNow.setText(jsonArr.getJSONObject(position)
				.getString("priceNow"));
		viewHodler.priceOld.setText(jsonArr.getJSONObject(position)
				.getString("priceOld"));
		// strike-through is added to the paint's existing flags.
		viewHodler.priceOld.getPaint().setFlags(
				viewHodler.priceOld.getPaint().getFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
		viewHodler.time.setText(jsonArr.getJSONObject(position).getString(
				"time"));
		return convertView;
	}

	/**
	 * Per-cell cache of the five child views, found once when the cell is inflated.
	 */
	class ViewHodler {
		ImageView goodsImg;
		TextView title;
		TextView priceNow;
		TextView priceOld;
		TextView time;
	}
}
