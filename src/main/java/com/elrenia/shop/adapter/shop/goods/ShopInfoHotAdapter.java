/*
 * Lists popular products as tappable cells showing picture, name, price and click count. Tapping a
 * cell opens the product detail screen for that product. updateData swaps in a new array and
 * notifies the view, so the count and rows are read again.
 */
package com.elrenia.shop.adapter.shop.goods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopInfoHotAdapter extends BaseAdapter {
	Activity mContext;
	JSONArray hotAry;
	public ShopInfoHotAdapter(Activity mContext,JSONArray hotAry){
		this.mContext = mContext;
		this.hotAry = hotAry;
	}
	/**
	 * Replaces the array reference and triggers a redraw; passing null makes getCount return 0.
	 */
	public void updateData(JSONArray hotAry){
		this.hotAry = hotAry;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return hotAry == null ? 0 : hotAry.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,R.layout.adapter_shopinfohot, position);
		ScaleImageView img = (ScaleImageView)holder.getView(R.id.infohot_img);
		TextView title = (TextView)holder.getView(R.id.infohot_title);
		TextView price = (TextView)holder.getView(R.id.infohot_price);
		TextView likenum = (TextView)holder.getView(R.id.infohot_likenum);
		View view = holder.getConvertView();
		JSONObject obj = hotAry.getJSONObject(position);
		// Applied on every bind with the same fixed arguments, before the image is loaded.
		img.setBound(true,4.0F , 5.0F);
		String imgUrl = obj.getString("defaultpicurl");
		// A null or blank URL skips loading entirely; otherwise the GlobalUtil.getImgUrl50_50 path
		// is used here.
		if(imgUrl != null && !imgUrl.trim().equals("")){
			String relUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgUrl);
			ImageLoader.getInstance().displayImage(relUrl, img, Globals.picOptions);
		}
		String content ;
		if(obj.getString("customproname") == null){
			content = "";
		}else{
			content = obj.getString("customproname");
		}
		title.setText(content);
		// A missing price is passed to BigDecimalCompute.priceDoubleString as "0", and the result
		// gets a yuan-sign prefix.
		price.setText("¥"+BigDecimalCompute.priceDoubleString(obj.getString("price") == null ? "0" : obj.getString("price")));
		String likenumStr = obj.getString("clickcount");
		likenum.setText(likenumStr);
		// Captured as final so the listener below sends this row's product_id under the "spid"
		// key. The listener is replaced on every bind, so a reused view always opens the current
		// row's product.
		final String spid = obj.getString("product_id");
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
			}
		});
		return view;
	}
}
