/*
 * Lists group-buy products in a grid with picture, name, current price and struck-through old
 * price, and opens product detail on tap. Each row gets its own listener holding its JSON object.
 * That listener tries four id keys in turn, so rows work whichever of those keys carries the id.
 */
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
 * 团购列表
 */
public class GroupChildAdapter extends BaseAdapter {
	protected JSONArray jsonArr;
	/**
	 * Row layout resource; being protected, it can be replaced by a subclass that supplies a
	 * layout with the same view ids.
	 */
	protected int layout = R.layout.adapter_tabspec1_tbtj_griditem;
	private Context context ;
	
	public GroupChildAdapter(Context context, JSONArray jsonArr) {
		super();
		this.context = context;
		this.jsonArr = jsonArr;
	}

	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
	}

	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, layout, position);
		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView priceNow = (TextView) viewHodler.getView(R.id.priceNow);
		TextView priceOld = (TextView) viewHodler.getView(R.id.priceOld);
		JSONObject jsonObj = jsonArr.getJSONObject(position);
		String imgUrl = jsonObj.getString("defaultpicurl");
		// Only a non-null, non-empty URL is loaded; otherwise the image view is left as it is.
		if (imgUrl != null && !imgUrl.equals("")) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), 
					goodsImg, Globals.picOptions);
		}

		title.setText(jsonObj.getString("customproname"));
		// Both prices are the raw JSON strings with a yuan-sign prefix, with no arithmetic.
		priceNow.setText("¥"+jsonObj.getString("price"));
		priceOld.setText("¥"+jsonObj.getString("retailprice"));
		// 给旧价格加上中线方式显示
		priceOld.getPaint().setFlags(priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		
		View view = viewHodler.getConvertView();
		// A new listener is set on every bind, so the view always points at the current row.
		view.setOnClickListener(new MyClickListener(jsonObj));
		return view;
	}

	private class MyClickListener implements View.OnClickListener {
		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void onClick(View v) {
			// The first non-null of spid, prdouctid, product_id and pkid is passed on as "spid".
			// For example, a row with only product_id "42" opens detail for "42"; if all four are
			// null, the bundle carries null.
			String spid = jsonObj.getString("spid");
			String prdouctid = jsonObj.getString("prdouctid");
			String product_id = jsonObj.getString("product_id");
			String pkid = jsonObj.getString("pkid");
			if (spid == null) {
				spid = prdouctid;
			}
			if (spid == null) {
				spid = product_id;
			}
			if (spid == null) {
				spid = pkid;
			}
			
			Bundle bd = new Bundle();
			bd.putString("spid", spid);
			HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
		}
		
	}

}
