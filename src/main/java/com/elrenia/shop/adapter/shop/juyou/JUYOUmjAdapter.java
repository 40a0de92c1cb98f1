/*
 * Fills a grid of merchants from a JSON array, each cell showing a head image, "business_name", a
 * "满<zje>减<jmje>" line and "shop_summary". Tapping a cell opens ShopingActivity with the merchant
 * id. A null array gives an empty grid.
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
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JUYOUmjAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public JUYOUmjAdapter(Context context, JSONArray jsonArr) {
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
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_juyou_mj_griditem, position);

		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView mjInfo = (TextView) viewHodler.getView(R.id.mjInfo);
		TextView shop_summary = (TextView) viewHodler.getView(R.id.shop_summary);

		final JSONObject jsonObj = jsonArr.getJSONObject(position);

		String imgUrl = jsonObj.getString("headimgurl");
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), goodsImg, Globals.picOptions);

		title.setText(jsonObj.getString("business_name"));
		// For example, zje "100" and jmje "20" show as "满100减20"; both values are inserted as
		// sent, with no formatting.
		mjInfo.setText("满" + jsonObj.getString("zje") + "减" + jsonObj.getString("jmje"));
		shop_summary.setText(jsonObj.getString("shop_summary"));

		View view = viewHodler.getConvertView();
		// Set again on every bind, so a recycled cell always opens the merchant it currently
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bd = new Bundle();
				// The server field "merchantid" is passed on under the camel-case key
				// "merchantId".
				bd.putString("merchantId", jsonObj.getString("merchantid"));
				HelpUtils.gotoActivity(context, ShopingActivity.class, bd);
			}
		});
		return view;
	}

}
