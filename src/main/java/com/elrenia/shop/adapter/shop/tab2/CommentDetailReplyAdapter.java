/*
 * Renders each reply in a comment's reply list as one small TextView. The text reads nickname, a
 * fixed reply marker, replyname, a colon and the content. The marker and the colon-plus-content
 * are tinted gray.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;

public class CommentDetailReplyAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;

	public CommentDetailReplyAdapter(Context context, JSONArray list) {
		this.context = context;
		this.jsonArray = list;
	}

	@Override
	public int getCount() {
		return jsonArray.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			// Plain TextViews are created in code, so recycling only needs a null check.
			convertView = new TextView(context);
		}
		JSONObject json = jsonArray.getJSONObject(position);
		String replyContent = json.getString("nickname") + " 回复 " + json.getString("replyname") + ":" + json.getString("content");
		convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_bg));
		SpannableStringBuilder style = new SpannableStringBuilder(replyContent);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_gray));
		ForegroundColorSpan redSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.font_gray));
		String nickname = json.getString("nickname");
		String replyname = json.getString("replyname");
		// Both spans are skipped when either name is missing.
		if (nickname != null && replyname != null) {
			// The marker between the names is 4 characters with its spaces. For nickname "Al",
			// replyname "Bo" and content "hi", the text is 11 characters long: the first span
			// covers 2 to 6 and the second covers 8 to 11, the colon and the content.
			style.setSpan(redSpan, nickname.length(), nickname.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan1, nickname.length() + 4 + replyname.length(), replyContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView).setTextSize(12);
		((TextView) convertView).setText(style);
		return convertView;
	}

}
