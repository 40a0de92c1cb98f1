/*
 * Shows a list of merchants from a JSON array, one row each: avatar, nickname, how long ago they
 * joined and their follower count, with the variable parts drawn in red. Tapping a row opens the
 * distributor info screen for that merchant. update swaps in a new array and refreshes the list.
 * getView reads the row at its index from the same array that getCount measures.
 */
package com.elrenia.shop.adapter.shop;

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
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 下线商城
 */
public class LowerDistributorAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray jsonArr;
	/**
	 * Only written by setNextFlag; getView does not read it.
	 */
	private boolean nextFlag = true;

	public LowerDistributorAdapter(Context context, JSONArray jsonArr) {
		this.mContext = context;
		this.jsonArr = jsonArr;
	}

	public void setNextFlag(boolean flag) {
		nextFlag = flag;
	}

	/**
	 * Keeps the given array by reference, then notifyDataSetChanged so the list asks getCount
	 * again and rebinds the visible rows.
	 */
	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Expects jsonArr to be non-null; its size is the number of rows the list will ask getView
		// for.
		return jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the JSON object; row data is read from jsonArr by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_distributor_lower, position);

		ImageView headimgurl = hodler.getView(R.id.headimgurl);
		TextView nickname = hodler.getView(R.id.nickname);
		TextView create_date = hodler.getView(R.id.create_date);
		TextView gz_num = hodler.getView(R.id.gz_num);
		ImageView view = hodler.getView(R.id.right_icon);

		final JSONObject merchant = jsonArr.getJSONObject(position);

		// The image path is made by joining the server root with the string
		// GlobalUtil.getImgUrl100_100 makes from the headimgurl field.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.1:8080/"
						+ GlobalUtil.getImgUrl100_100(merchant
								.getString("headimgurl")), headimgurl,
				Globals.picOptions);
		nickname.setText(merchant.getString("nickname"));
		// The label prefix is four characters, so the span from 4 to the end colours only the
		// interval text; an interval string of 3 characters makes a 7-character label with indices
		// 4 to 7 red.
		String time = "入驻时间"
				+ DateTimeUtil.getNowTimeIntervalStr(merchant.getString("create_date"));
		SpannableStringBuilder style = new SpannableStringBuilder(
				time);
		ForegroundColorSpan span = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.red));
		style.setSpan(span, 4, time.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		create_date.setText(style);

		// The two-character prefix and the one-character suffix bound the span from 2 to length -
		// 1, so only the number is red; gz_num "15" gives a 5-character label with indices 2 to 4
		// red.
		String fans_num = "粉丝" + merchant.getString("gz_num") + "人";
		SpannableStringBuilder style2 = new SpannableStringBuilder(fans_num);
		ForegroundColorSpan span2 = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.red));
		style2.setSpan(span2, 2, fans_num.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		gz_num.setText(style2);

		View itemView = hodler.getConvertView();
		// A new listener is set on each bind and replaces the old one, so a recycled row opens the
		// merchant it was bound to last.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到商家信息页面
				Bundle bd = new Bundle();
				bd.putString("merchantId", merchant.getString("merchant_id"));
				HelpUtils.gotoActivity(mContext, DistributorInfoActivity.class,
						bd);
			}
		});
		return itemView;
	}

}
