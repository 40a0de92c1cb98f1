/*
 * Builds search suggestion rows from a JSON array. Row 0 is a "search shops" entry that quotes the
 * title and opens the shop search list. Every other row shows a title and a goods count, and opens
 * the goods type screen with type 2 and the title, but only when the count is not "0".
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.SearchshoplistActivity;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.HelpUtils;

public class SearchListAdapter extends BaseAdapter {
	Context mContext;
	JSONArray jsonAry;
	
	public SearchListAdapter(Context context, JSONArray ary){
		mContext = context;
		jsonAry = ary;
	}
	@Override
	public int getCount() {
		// A null array counts as zero rows, so getView is never asked for one.
		return jsonAry == null ? 0 : jsonAry.size();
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_searchlist, position);
		TextView search_txt = (TextView) holder.getView(R.id.searchlist_txt);
		final TextView search_num = (TextView) holder.getView(R.id.search_num);
		JSONObject obj = jsonAry.getJSONObject(position);
		
		final String num,title;
		// A missing title or goods_num falls back to "" or "0", so labels and the "0" check below
		// never see null.
		if(obj.getString("title") == null){
			title = "";
		}else{
			title = obj.getString("title");
		}
		if(obj.getString("goods_num") == null){
			num = "0";
		}else{
			num = obj.getString("goods_num");
		}
		
		if(position == 0){
			// A title of "鞋" shows 搜索 "鞋" 店铺, and the count is hidden for this row.
			search_txt.setText("搜索 " + "\"" + title + "\" " + "店铺");
			search_num.setVisibility(View.GONE);
		}else{
			search_txt.setText(title);
			search_num.setVisibility(View.VISIBLE);
		}
		search_num.setText("共有" + num + "个商品");
		
		View view = holder.getConvertView();
		if(position == 0){
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转进入搜索店铺列表
					Bundle bd = new Bundle();
					bd.putString("title", title);
					HelpUtils.gotoActivity(mContext, SearchshoplistActivity.class, bd);
				}
			});
		}else{
			
			// The count is compared as the string "0", so only that exact value disables the row.
			if(!num.equals("0")){
				search_num.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转进入搜索商品列表
						Bundle bd = new Bundle();
						bd.putInt("type", 2);
						bd.putString("title", title);
						HelpUtils.gotoActivity(mContext, GoodsTypeActivity.class, bd);
					}
				});
			}else{
				// The listener is cleared because a recycled row may still hold one from an
				// earlier position.
				view.setOnClickListener(null);
				search_num.setVisibility(View.GONE);
			}
			
		}
		return view;
	}

}
