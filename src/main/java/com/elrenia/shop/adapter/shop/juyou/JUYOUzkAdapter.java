/*
 * Fills a grid of goods from a JSON array, each cell showing an image, the "customproname" title,
 * a "¥"-prefixed "price" and a "立省 ¥<yhjg>" savings line. Tapping a cell opens ShopInfoActivity
 * with the element's "pkid". A null array gives an empty grid.
 */
package com.elrenia.shop.adapter.shop.juyou;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JUYOUzkAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public JUYOUzkAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}

	@Override
	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_juyou_zk_griditem, position);

		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView priceNow = (TextView) viewHodler.getView(R.id.priceNow);
		TextView priceOld = (TextView) viewHodler.getView(R.id.priceOld);

		JSONObject jsonObj = jsonArr.getJSONObject(position);

		String imgUrl = jsonObj.getString("defaultpicurl");
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), goodsImg, Globals.picOptions);
		title.setText(jsonObj.getString("customproname"));
		priceNow.setText("¥" + jsonObj.getString("price"));
		// The view named priceOld holds the savings text, not a former price; for example, yhjg
		// "30" shows as "立省 ¥30".
		priceOld.setText("立省 ¥" + jsonObj.getString("yhjg"));

		View view = viewHodler.getConvertView();
		// A new listener bound to this position's element is set on each bind, so a recycled cell
		// opens the item it currently shows.
		view.setOnClickListener(new MyClickListener(jsonObj));
		return view;
	}

	/**
	 * Holds one element and opens its detail page on click.
	 */
	private class MyClickListener implements View.OnClickListener {

		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void onClick(View v) {
			// Reads "pkid" but sends it under the key "spid", the same key JUYOUbkAdapter uses for
			// ShopInfoActivity.
			String pkid = jsonObj.getString("pkid");
			Bundle bd = new Bundle();
			bd.putString("spid", pkid);
			HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
		}

	}
}
