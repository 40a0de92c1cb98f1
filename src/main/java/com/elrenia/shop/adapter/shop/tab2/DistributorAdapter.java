/*
 * Binds a JSON array of merchants to grid cells showing a head image, nickname, shop summary and
 * one highlighted stat line chosen by the order mode. In "New" mode that line gives the time since
 * the merchant joined; in "Hot" mode it gives the follower count. update replaces both the array
 * and the mode, then redraws.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.content.Context;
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
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DistributorAdapter extends BaseAdapter {

	private Context context;
	private JSONArray merchantList;
	private String order = "";

	public DistributorAdapter(Context context, final JSONArray jsonArr, String order) {
		this.context = context;
		this.order = order;
		this.merchantList = jsonArr;
	}

	public void update(JSONArray jsonArr, String order) {
		this.merchantList = jsonArr;
		this.order = order;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return merchantList.size();
	}

	@Override
	public Object getItem(int pos) {
		// The item is the merchant_id string rather than the JSON object.
		return merchantList.getJSONObject(pos).getString("merchant_id");
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder.get supplies the cell view for this position, and child views are fetched
		// through it.
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_distributor_griditem, position);
		ImageView headimgurl = (ImageView) viewHodler.getView(R.id.headimgurl);
		TextView nickname = (TextView) viewHodler.getView(R.id.nickname);
		TextView create_date = (TextView) viewHodler.getView(R.id.create_date);
		TextView shop_summary = (TextView) viewHodler.getView(R.id.shop_summary);
		JSONObject merchant = merchantList.getJSONObject(position);
		String imgurl = merchant.getString("headimgurl");
		// Only a null image path falls back to the default icon; any other value is loaded as its
		// 100x100 variant.
		if (imgurl != null) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgurl), headimgurl, Globals.picOptions);
		} else {
			headimgurl.setImageResource(R.drawable.icon_default);
		}
		nickname.setText(merchant.getString("nickname"));
		String data = "";
		int start = 0, end = 0;
		// start and end bound the red span. In New mode it runs from the end of the 4-character
		// label to the end of the line. In Hot mode it sits between the 2-character label and the
		// trailing unit character, so gz_num "12" gives a 5-character line with characters 2 to 4
		// in red.
		if (order.equals("New")) {
			data = "入驻时间" + DateTimeUtil.getTimeIntervalStr(merchant.getString("create_date"), DateTimeUtil.getNowDateTime(), "yyyy-MM-dd HH:mm:ss");
			start = 4;
			end = data.length();
		} else if (order.equals("Hot")) {
			data = "粉丝" + merchant.getString("gz_num") + "人";
			start = 2;
			end = data.length() - 1;
		}

		// Any other order value leaves data empty and the span at 0 to 0, so the stat line shows
		// nothing.
		SpannableStringBuilder style = new SpannableStringBuilder(data);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
		style.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		create_date.setText(style);
		shop_summary.setText(merchant.getString("shop_summary"));

		return viewHodler.getConvertView();
	}
}
