/*
 * Fills a grid of goods from a JSON array, each cell showing an image, the "customproname" title
 * and a "¥"-prefixed "price". Tapping a cell opens ShopInfoActivity with the element's "spid". The
 * flag set in the constructor decides whether the count is capped at nine cells; a null array
 * gives none.
 */
package com.elrenia.shop.adapter.shop.juyou;

import android.app.Activity;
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

public class JUYOUbkAdapter extends BaseAdapter {

	private Activity context;
	private JSONArray jsonArr;
	/**
	 * Fixed at construction and read only by getCount.
	 */
	boolean flag;

	public JUYOUbkAdapter(Activity context, JSONArray jsonArr, boolean flag) {
		this.context = context;
		this.jsonArr = jsonArr;
		this.flag = flag;
	}

	@Override
	public int getCount() {

		// when flag is set, at most 9 items are shown
		int i = 9;
		// Every branch overwrites the initial 9: a null array gives 0, flag false gives the full
		// size, and flag true with 15 elements gives 9, while with 4 it gives 4. The list asks
		// getView only for positions below this count, so with the flag set, elements past index 8
		// are never bound.
		if (jsonArr == null) {
			i = 0;
		} else {
			if (!flag) {
				i = jsonArr.size();
			} else {
				if (jsonArr.size() > 9) {
					i = 9;
				} else {
					i = jsonArr.size();
				}

			}
		}

		return i;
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
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_juyou_bktj_griditem, position);

		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView priceNow = (TextView) viewHodler.getView(R.id.priceNow);

		JSONObject jsonObj = jsonArr.getJSONObject(position);

		String imgUrl = jsonObj.getString("defaultpicurl");
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), goodsImg, Globals.picOptions);
		title.setText(jsonObj.getString("customproname"));
		// The price is shown exactly as the server sent it, with no formatting, after the "¥"
		// sign.
		priceNow.setText("¥" + jsonObj.getString("price"));

		View view = viewHodler.getConvertView();
		// A new listener bound to this position's element is set on each bind, so a recycled cell
		// opens the item it currently shows.
		view.setOnClickListener(new MyClickListener(jsonObj));
		return view;
	}

	/**
	 * Holds one element and, on click, forwards its "spid" value under the same key to
	 * ShopInfoActivity.
	 */
	private class MyClickListener implements View.OnClickListener {

		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void onClick(View v) {
			String pkid = jsonObj.getString("spid");
			Bundle bd = new Bundle();
			bd.putString("spid", pkid);
			HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
		}

	}
}
