package com.elrenia.shop.adapter.shop.group;

import android.content.Context;
import android.graphics.Paint;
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

/**
 * 团购活动“查看更多”的商品列表，每行一个商品（与团购首页活动的 productList 同样的字段）
 */
public class GroupMoreListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray jsonArr;

	public GroupMoreListAdapter(Context mContext, JSONArray jsonArr) {
		this.mContext = mContext;
		this.jsonArr = jsonArr;
	}

	public void updateData(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_groupmore, position);
		ImageView goodsImg = holder.getView(R.id.goodsImg);
		TextView title = holder.getView(R.id.title);
		TextView priceNow = holder.getView(R.id.priceNow);
		TextView priceOld = holder.getView(R.id.priceOld);
		JSONObject jsonObj = jsonArr.getJSONObject(position);
		String imgUrl = jsonObj.getString("defaultpicurl");
		if (imgUrl != null && !imgUrl.equals("")) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl),
					goodsImg, Globals.picOptions);
		} else {
			goodsImg.setImageResource(R.drawable.drawable_gray);
		}
		title.setText(jsonObj.getString("customproname"));
		priceNow.setText("¥" + jsonObj.getString("price"));
		priceOld.setText("¥" + jsonObj.getString("retailprice"));
		// 原价加中线
		priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		View view = holder.getConvertView();
		view.setOnClickListener(new MyClickListener(jsonObj));
		return view;
	}

	/**
	 * 进入商品详情，商品 id 依次取 spid、prdouctid、product_id、pkid 中第一个有值的
	 */
	private class MyClickListener implements View.OnClickListener {
		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void onClick(View v) {
			String spid = jsonObj.getString("spid");
			if (spid == null) {
				spid = jsonObj.getString("prdouctid");
			}
			if (spid == null) {
				spid = jsonObj.getString("product_id");
			}
			if (spid == null) {
				spid = jsonObj.getString("pkid");
			}
			Bundle bd = new Bundle();
			bd.putString("spid", spid);
			HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
		}
	}
}
