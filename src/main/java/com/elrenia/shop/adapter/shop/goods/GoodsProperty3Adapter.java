/*
 * Renders product reviews, one row per JSON comment, with avatar, nickname, time, member-tier
 * label, text and an optional picture grid. An optional follow-up review and an optional merchant
 * reply follow, each switched on by whether its timestamp field is present. Every optional part is
 * set both ways (visible or gone, adapter or null), so a view reused for another row carries no
 * leftover content. Picture grids get a fresh ImageServerAdapter built from a comma-separated URL
 * list.
 */
package com.elrenia.shop.adapter.shop.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ImageServerAdapter;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.view.ForListGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsProperty3Adapter extends BaseAdapter{
	Context mContext;
	JSONArray jsonAry;
	public GoodsProperty3Adapter(Context mContext,JSONArray jsonAry){
		this.mContext = mContext;
		this.jsonAry = jsonAry;
	}
	public int getCount() {
		return jsonAry == null ? 0 : jsonAry.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The entry is read before the view is prepared, so position must lie within
		// 0..getCount()-1.
		JSONObject comment = jsonAry.getJSONObject(position);
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_goodsproperty3, position);
		ImageView headeImg = (ImageView) holder.getView(R.id.goodspp3_head);
		TextView goodspp3_nickname = (TextView) holder.getView(R.id.goodspp3_nickname);
		TextView goodspp3_createtime = (TextView) holder.getView(R.id.goodspp3_createtime);
		TextView goodspp3_viplevel = (TextView) holder.getView(R.id.goodspp3_viplevel);
		TextView goodspp3_content = (TextView) holder.getView(R.id.goodspp3_content);
		ForListGridView forlistgrid = (ForListGridView) holder.getView(R.id.goodspp3_gridView);
		
		String imgurl = comment.getString("headimgurl");
		if(imgurl != null && !imgurl.equals("")) {
			String relUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgurl);
			ImageLoader.getInstance().displayImage(relUrl, headeImg,Globals.picOptions);
		} else {
			ImageLoader.getInstance().displayImage(null, headeImg, Globals.picOptions);
		}
		
		String nickeName = comment.getString("nickname");
		goodspp3_nickname.setText(nickeName);
		
		String createtime = comment.getString("create_time");
		goodspp3_createtime.setText(createtime);
		
		// getIntValue gives 0 for a missing key, so an absent person_type shows the
		// ordinary-member label; any non-zero value shows the senior label.
		int person_type = comment.getIntValue("person_type");
		if(person_type == 0) {
			goodspp3_viplevel.setText("普通会员");
		} else{
			goodspp3_viplevel.setText("高级会员");
		}
		
		String content;
		// A null content becomes an empty string, so the text view always receives a string.
		if(comment.getString("content") == null) {
			content = "";
		} else {
			content = comment.getString("content");
		}
		
		String pic_show = comment.getString("pic_show");
		
		
		goodspp3_content.setText(content);
		
		
		String img_url = comment.getString("img_url");
		// Pictures show only when img_url is non-empty and pic_show is exactly "1". For example,
		// "a.jpg,b.jpg" with pic_show "1" gives a two-cell grid, while pic_show "0" sets a null
		// adapter and empties the grid.
		if (img_url != null && !img_url.equals("") && pic_show != null && pic_show.equals("1")) {
			String[] imgs = img_url.split(",");
			ImageServerAdapter gridAdapter = new ImageServerAdapter(mContext, imgs);
			forlistgrid.setAdapter(gridAdapter);
		} else {
			forlistgrid.setAdapter(null);
		}
		
		
		LinearLayout property_commentreply = (LinearLayout) holder.getView(R.id.property_commentreply);
		TextView reply_content = (TextView) holder.getView(R.id.reply_content);
		TextView reply_createtime = (TextView) holder.getView(R.id.reply_createtime);
		ForListGridView reply_gridView = (ForListGridView) holder.getView(R.id.reply_gridView);
		 
		String zjcreatetime = comment.getString("zjcreatetime");
		// A null zjcreatetime means there is no follow-up review, and the whole section is hidden.
		// Its grid follows the same non-empty-plus-"1" rule, using zjimg_url and zjpic_show.
		if (zjcreatetime == null) {
			property_commentreply.setVisibility(View.GONE);
		} else {
			property_commentreply.setVisibility(View.VISIBLE);
			String zjcontent = comment.getString("zjcontent");
			reply_content.setText("追评:" + zjcontent);
			reply_createtime.setText(zjcreatetime);
			String zjimg_url = comment.getString("zjimg_url");
			String zjpic_show = comment.getString("zjpic_show");
			if (zjimg_url != null && !zjimg_url.equals("") && zjpic_show != null && zjpic_show.equals("1")) {
				String[] zjimgs = zjimg_url.split(",");
				ImageServerAdapter gridAdapter = new ImageServerAdapter(mContext, zjimgs);
				reply_gridView.setAdapter(gridAdapter);
			} else {
				reply_gridView.setAdapter(null);
			}
		}
		
		LinearLayout business_huifu = (LinearLayout) holder.getView(R.id.business_huifu);
		TextView businiess_comment = (TextView) holder.getView(R.id.businiess_comment);
		TextView businiess_createtime = (TextView) holder.getView(R.id.businiess_createtime);
		
		
		
		String apcreatetime = comment.getString("apcreatetime");
		// The merchant reply section is keyed on apcreatetime in the same way, and its text falls
		// back to an empty string when apcontent is null.
		if (apcreatetime == null) {
			business_huifu.setVisibility(View.GONE);
		} else {
			business_huifu.setVisibility(View.VISIBLE);
			businiess_comment.setText(comment.getString("apcontent") == null ? "" : comment.getString("apcontent"));
			businiess_createtime.setText(apcreatetime);
		}
		
		return holder.getConvertView();
	}
	
}
