/*
 * Shows the replies on a swap item: avatar, a name line, the reply text and how long ago it was
 * posted. Rows are display only and have no click handling. update replaces the array and
 * refreshes the list.
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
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

import org.apache.commons.lang.StringUtils;

/**
 * 置换物品回复列表
 */
public class ReplacementGoodsCommentAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray jsonArr;

	public ReplacementGoodsCommentAdapter(Context context, JSONArray jsonArr) {
		this.mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_replacement_goods_comment, position);

		ImageView headimgurl = hodler.getView(R.id.headimgurl);
		TextView name = hodler.getView(R.id.name);
		TextView newness = hodler.getView(R.id.newness);
		TextView createtime = hodler.getView(R.id.createtime);

		JSONObject jsonObj = jsonArr.getJSONObject(position);
		String imgurl = jsonObj.getString("headimgurl");

		// The avatar is loaded only when headimgurl is present.
		if (imgurl != null) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.1:8080/"
							+ GlobalUtil
									.getImgUrl100_100(imgurl),
					headimgurl, Globals.picOptions);
		}
		
		// isNotEmpty is false for both null and "", so only a real reply target gives the "A 回复 B"
		// form; nickname "A" with replynickname "B" shows "A 回复 B".
		if(StringUtils.isNotEmpty(jsonObj.getString("replynickname"))){
			name.setText(jsonObj.getString("nickname") + " 回复 "
					+ jsonObj.getString("replynickname"));
		}else{
			name.setText(jsonObj.getString("nickname"));
		}
		// The newness view is used here to hold the reply content.
		newness.setText(jsonObj.getString("content"));
		createtime.setText(DateTimeUtil.getNowTimeIntervalStr(jsonObj.getString("createtime")));

		return hodler.getConvertView();
	}
}
