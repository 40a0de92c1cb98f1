/*
 * Fills a grid of merchants from a JSON array, each cell showing a head image, "business_name", a
 * "最高返券<returnratio>%" line with the number part in red, and "shop_summary". Tapping a cell opens
 * ShopingActivity with the element's "merchantid". A null array gives an empty grid.
 */
package com.elrenia.shop.adapter.shop.juyou;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class JUYOUfqAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public JUYOUfqAdapter(Context context, JSONArray jsonArr) {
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
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_juyou_fq_griditem, position);

		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView fqInfo = (TextView) viewHodler.getView(R.id.fqInfo);
		TextView shop_summary = (TextView) viewHodler.getView(R.id.shop_summary);

		final JSONObject jsonObj = jsonArr.getJSONObject(position);

		// The image comes from "headimgurl", not "defaultpicurl", and is resized and prefixed the
		// same way as in the goods adapters.
		String imgUrl = jsonObj.getString("headimgurl");
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), goodsImg, Globals.picOptions);

		title.setText(jsonObj.getString("business_name"));
		String data = "最高返券" + jsonObj.getString("returnratio") + "%";
		SpannableStringBuilder builder = new SpannableStringBuilder(data);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
		// The span starts at index 4 because the fixed prefix is four characters long, so only the
		// ratio and "%" turn red. For example, returnratio "15" gives "最高返券15%" of length 7, and
		// the span covers indexes 4 to 7, which is "15%".
		builder.setSpan(redSpan, 4, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fqInfo.setText(builder);

		shop_summary.setText(jsonObj.getString("shop_summary"));

		View view = viewHodler.getConvertView();
		// The element is captured as final so the listener opens the merchant of this bind; a new
		// listener replaces the old one on a recycled view.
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
