/*
 * Binds a JSON array of property entries to list rows, each showing a "title:" label, a
 * description and an optional picture. The screen width is read once in the constructor and reused
 * as every row's image width. Pictures come from the image loader using a fixed server prefix.
 */
package com.elrenia.shop.adapter.shop.goods;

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
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UnitTools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsProperty1Adapter extends BaseAdapter{
	Context mContext;
	JSONArray jsonAry;
	/**
	 * Screen width in pixels, captured once at construction and applied to every row image.
	 */
	int screentwidth;
	public GoodsProperty1Adapter(Context mContext,JSONArray jsonAry){
		this.mContext = mContext;
		this.jsonAry = jsonAry;
		screentwidth = UnitTools.getScreenWidth(mContext);
	}
	public int getCount() {
		return jsonAry == null ? 0 : jsonAry.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the JSON entry, so a caller that wants the entry must
		// read jsonAry.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_goodsproperty1, position);
		TextView txt = (TextView)holder.getView(R.id.adapter_goodpp_txt);
		TextView descrip = (TextView)holder.getView(R.id.adapter_goodpp_descrip);
		ImageView img = (ImageView)holder.getView(R.id.adapter_goodpp_img);
		JSONObject jsonObj = jsonAry.getJSONObject(position);
		String title = jsonObj.getString("title");
		String description = jsonObj.getString("description");
		String imgurl = jsonObj.getString("imgurl");
		txt.setText(title+":");
		descrip.setText(description);
		// The layout params are rewritten on every bind, screen width by wrapped height, so a
		// reused view never keeps another size.
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = screentwidth;
		lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
		img.setLayoutParams(lp);
		// A null or whitespace-only URL hides the image and also sets a gray placeholder, so the
		// view holds no earlier row's picture.
		if(imgurl == null || imgurl.trim().equals("")){
			img.setVisibility(View.GONE);
			img.setImageResource(R.drawable.drawable_gray_9);
		}else{
			img.setVisibility(View.VISIBLE);
			// The stored path goes through GlobalUtil.getImgUrl100_100 and is appended to the
			// fixed server prefix before loading.
			String relUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgurl);
			ImageLoader.getInstance().displayImage(relUrl, img, Globals.picOptions);
		}
		return holder.getConvertView();
	}
	
}
