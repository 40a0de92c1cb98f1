/*
 * Fills the sub-category grid inside one ContentAdapter section. Each cell shows a name and an
 * image, with a gray drawable when there is no image path. Tapping a cell opens GoodsTypeActivity
 * with the cell's id, its name as the title, and a type of 1.
 */
package com.elrenia.shop.adapter.shop.tab3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.EqualImage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TypeItemAdapter extends BaseAdapter{
	
	Context mContext;
	JSONArray mDataArray;
	
	public TypeItemAdapter(Context mContext, JSONArray mDataArray) {
		super();
		this.mContext = mContext;
		this.mDataArray = mDataArray;
	}


	@Override
	public int getCount() {
		return mDataArray == null ? 0 : mDataArray.size();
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
		
		ViewHolder holder  = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_tab_spec3_griditem, position);

		JSONObject obj = mDataArray.getJSONObject(position);
		
		EqualImage img = holder.getView(R.id.tab3_griditem_img);
		TextView txt = holder.getView(R.id.tab3_griditem_txt);
		
		String name = obj.getString("name");
		txt.setText(name);
		
		View view = holder.getConvertView();
		
		String imgurl = obj.getString("imgurl");
		// A non-empty path is turned into a URL through GlobalUtil.getImgUrl50_50 and the server
		// base, then loaded.
		if(imgurl!=null && !imgurl.equals("")){
			String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgurl);
		    ImageLoader.getInstance().displayImage(realUrl, img, Globals.picOptions);
		}else{
			// Setting the gray drawable here also clears any image a recycled cell still shows
			// from an earlier position.
			img.setImageResource(R.drawable.drawable_gray);
		}
		// A new listener bound to this cell's JSON object is attached on each bind, replacing the
		// listener from the view's earlier position.
		view.setOnClickListener(new MyClickListener(obj));
		
		
		return view;
	}

	/**
	 * Holds one cell's JSON object. It reads "id" and "name" only when the cell is tapped.
	 */
	private class MyClickListener implements View.OnClickListener
	{
		JSONObject obj;
		public MyClickListener(JSONObject obj) {
			this.obj = obj;
		}
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			String id = obj.getString("id");
			String title = obj.getString("name");
			bd.putString("id", id);
			// The type is always 1 for taps from this grid.
			bd.putInt("type", 1);
			bd.putString("title", title);
			System.out.println("hahah:"+obj.toJSONString());
			HelpUtils.gotoActivity(mContext, GoodsTypeActivity.class, bd);
		}
		
	}
}
