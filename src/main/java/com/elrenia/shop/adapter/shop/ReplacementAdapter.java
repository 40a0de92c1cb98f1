/*
 * Lists exchange activities from a JSON array as rows of image, title and a shortened activity
 * time in red. Tapping a row opens the detail screen, which gets the whole row object as a JSON
 * string. update replaces the array and refreshes the list.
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
import com.elrenia.shop.activity.shop.ReplacementDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 换购适配器
 */
public class ReplacementAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArr;

	public ReplacementAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
	}

	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// jsonArr must be non-null here.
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
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent,
				R.layout.adapter_replacement, position);

		ImageView goodsImg = viewHodler.getView(R.id.goodsImg);
		TextView title = viewHodler.getView(R.id.title);
		TextView time = viewHodler.getView(R.id.time);

		final JSONObject jsonObj = jsonArr.getJSONObject(position);

		String imgUrl = jsonObj.getString("imgurl");
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.1:8080/" + GlobalUtil.getImgUrl100_100(imgUrl),
				goodsImg, Globals.picOptions);
		title.setText(jsonObj.getString("title"));
		// Keeps the first 16 characters of the time; a value that is null or shorter than 16
		// characters throws here.
		String data = jsonObj.getString("activitytime").substring(0,16);
		SpannableStringBuilder style = new SpannableStringBuilder(data);
		ForegroundColorSpan span = new ForegroundColorSpan(context
				.getResources().getColor(R.color.red));
		// The span covers the whole string, so all of the time text is red.
		style.setSpan(span, 0, data.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		time.setText(style);

		View view = viewHodler.getConvertView();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				// The full object is serialized under "jsonObj", so the detail screen gets every
				// field of the row and not just an id.
				bd.putString("jsonObj", jsonObj.toJSONString());
				HelpUtils.gotoActivity(context,
						ReplacementDetailActivity.class, bd);
			}
		});

		return view;
	}

}
