/*
 * Fills a grid of product cards from a JSON array. Each card shows an image, the product name, its
 * click count, its sales count, the current price and the retail price struck through. Tapping a
 * card opens ShopInfoActivity with the product's "pkid" passed as "spid". update replaces the
 * whole array and redraws the grid.
 */
package com.elrenia.shop.adapter.shop.tab3;

import android.content.Context;
import android.graphics.Paint;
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

public class GoodsTypeAdapter extends BaseAdapter{
	Context mContext;
	JSONArray jsonAry;
	
	public GoodsTypeAdapter(Context mContext,JSONArray jsonAry) {
		super();
		this.mContext = mContext;
		this.jsonAry = jsonAry; 
	}

	@Override
	public int getCount() {
		return jsonAry == null ? 0 : jsonAry.size();
	}

	/**
	 * Swaps in a new array, which may be null and then gives an empty grid, and redraws.
	 */
	public void update(JSONArray jsonAry){
		this.jsonAry = jsonAry;
		notifyDataSetChanged();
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
		ViewHolder holder  = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_goodstype_griditem, position);
		
		ScaleImageView img = holder.getView(R.id.goodstype_grid_img);
		TextView goodsName = holder.getView(R.id.goodstype_grid_goodsname);
		TextView fans = holder.getView(R.id.goodstype_grid_fans);
		TextView saleCounts = holder.getView(R.id.goodstype_grid_salesnum);
		
		final JSONObject obj = jsonAry.getJSONObject(position);
		String imgUrl = obj.getString("defaultpicurl"); 
		
		img.setBound(true, 1, 1);
		
		// Only a non-null, non-empty picture path starts a load. Otherwise the image view is left
		// as it is, so a recycled card keeps the image it already had.
		if(imgUrl != null && !imgUrl.equals("")){
			// The stored path is passed through GlobalUtil.getImgUrl50_50 and then prefixed with
			// the server base to form the URL that is loaded.
			String url = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgUrl);
			ImageLoader.getInstance().displayImage(url, img, Globals.picOptions);
		}
		
		String name = obj.getString("customproname");
		goodsName.setText(name);
		
		String clickcount = obj.getString("clickcount");
		fans.setText("人气："+clickcount);
		
		View view = holder.getConvertView();
		// The listener is set again on every bind and captures this position's obj. A recycled
		// view therefore opens the product it shows now, not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read when the card is tapped, not when it is bound.
				String spid = obj.getString("pkid");
				System.out.println(spid);
				Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
			}
		});
		
		String selaCount = obj.getString("salescount");
		saleCounts.setText("销量："+selaCount);
		
		TextView goodstype_price = holder.getView(R.id.goodstype_price);
		TextView goodstype_oldprice = holder.getView(R.id.goodstype_oldprice);
		// OR-ing STRIKE_THRU_TEXT_FLAG into the existing paint flags keeps the other flags while
		// crossing out the retail price. Doing this again on a recycled view changes nothing,
		// because OR with a flag already set has no effect.
		goodstype_oldprice.getPaint().setFlags(goodstype_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		String price = obj.getString("price");
		String retailprice = obj.getString("retailprice");
		
		// Both price strings go through BigDecimalCompute.priceDoubleString before the currency
		// sign is put in front of them.
		goodstype_price.setText("¥"+BigDecimalCompute.priceDoubleString(price));
		goodstype_oldprice.setText("¥"+BigDecimalCompute.priceDoubleString(retailprice));
		
		return view;
	} 

	
}
