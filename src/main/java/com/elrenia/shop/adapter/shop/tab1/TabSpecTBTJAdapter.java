/*
 * Fills each cell of a product grid from a JSON array: picture, name, current price and a
 * struck-through reference price. Tapping a cell opens ShopInfoActivity with a product id that
 * MyClickListener picks from whichever id field the object has.
 */
package com.elrenia.shop.adapter.shop.tab1;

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

public class TabSpecTBTJAdapter extends BaseAdapter{

	
	private Context context;
	
	private JSONArray jsonArr;
	
	public TabSpecTBTJAdapter(Context context,JSONArray jsonArr) {
		this.context=context;
		this.jsonArr=jsonArr;
	}
	
	@Override
	public int getCount() {
		return jsonArr==null?0:jsonArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler=ViewHolder.get(context, convertView, parent, R.layout.adapter_tabspec1_tbtj_griditem , position);
		
		ImageView goodsImg=(ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title=(TextView) viewHodler.getView(R.id.title);
		TextView priceNow=(TextView) viewHodler.getView(R.id.priceNow);
		TextView priceOld=(TextView) viewHodler.getView(R.id.priceOld);
		JSONObject jsonObj=jsonArr.getJSONObject(position);
		String imgUrl=jsonObj.getString("defaultpicurl");
		// Only non-empty picture paths are requested, using the 100x100 variant under the fixed
		// server base.
		if(imgUrl!=null&&!imgUrl.equals("")){
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+GlobalUtil.getImgUrl100_100(imgUrl), goodsImg, Globals.picOptions);
		}
		title.setText(jsonObj.getString("customproname"));
		// Both prices are put after "¥" as received, with no BigDecimalCompute formatting, so a
		// missing field shows as "¥null".
		priceNow.setText("¥"+jsonObj.getString("price"));
		priceOld.setText("¥"+jsonObj.getString("retailprice"));
		// OR-ing in the strike-through flag keeps the paint's other flags; the flag stays set on
		// the paint, so a reused cell keeps the line too.
		priceOld.getPaint().setFlags(priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		View view=viewHodler.getConvertView();
		// A new listener on each call binds the click to this position's object, replacing any
		// listener left from an earlier position.
		view.setOnClickListener(new MyClickListener(jsonObj));
		
		return view;
	}
	//带参数单击事件
	private class MyClickListener implements View.OnClickListener{
		JSONObject jsonObj;
		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj=jsonObj;
		}
		@Override
		public void onClick(View v) {
			String spid=jsonObj.getString("spid");
			String prdouctid=jsonObj.getString("prdouctid");
			String product_id=jsonObj.getString("product_id");
			String pkid=jsonObj.getString("pkid");
			  // Falls back through the id fields in the order spid, prdouctid, product_id, pkid,
			  // and the first non-null one wins, e.g. an object with only pkid 42 sends "42"; if
			  // all four are null the extra is null.
			  if(spid==null)spid=prdouctid;
			  if(spid==null)spid=product_id;
			  if(spid==null)spid=pkid;
			  Bundle bd=new Bundle();
			  bd.putString("spid", spid);
			  HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
		}
		
	}

}
