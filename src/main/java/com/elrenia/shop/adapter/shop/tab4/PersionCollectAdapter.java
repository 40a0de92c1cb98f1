/*
 * Lists followed merchants from a JSON array. Each row shows an avatar, a nickname and an unfollow
 * button. Tapping the row opens ShopingActivity when type is 1 and DistributorInfoActivity
 * otherwise, passing "merchantId" both times. The button calls qxGZAction, which checks login,
 * sends the merchant id to the web service, and on success shows a toast and calls
 * RefrashData.reFrash so the owner can reload the list.
 */
package com.elrenia.shop.adapter.shop.tab4;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class PersionCollectAdapter extends BaseAdapter{
	Activity mContext;
	JSONArray jsonary;
	/**
	 * Fixed at construction. It decides which screen a row tap opens.
	 */
	int type;
	/**
	 * Optional reload callback set through setRefrashData. When it is null, a successful unfollow
	 * only shows the toast.
	 */
	RefrashData refrashData;
	   
	public PersionCollectAdapter(Activity mContext, JSONArray jsonary ,int type) {
		super();
		this.mContext = mContext;
		this.jsonary = jsonary;
		this.type = type;
	}
	
	/**
	 * Swaps the array and redraws. A null array gives an empty list.
	 */
	public void updateData(JSONArray jsonary){
		this.jsonary = jsonary;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonary == null ? 0 : jsonary.size();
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
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_shopcollect, position);
		
		ImageView img = hodler.getView(R.id.img);
		TextView name = hodler.getView(R.id.name);
		TextView gzBtn = hodler.getView(R.id.gz_btn);
		
		final JSONObject obj = jsonary.getJSONObject(position);
		
		String imgUrl =  obj.getString("headimgurl");
		if(imgUrl !=null && !imgUrl.equals("")){
			// Avatars use the 100_100 URL variant from GlobalUtil. An empty path falls back to
			// icon_default, which also clears an image left by recycling.
			String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl);
			ImageLoader.getInstance().displayImage(realUrl, img, Globals.picOptions);
		}else{
			img.setImageResource(R.drawable.icon_default);
		}
		String shop_name = obj.getString("nickname");
		name.setText(shop_name); 
		
		
		// Captured as final so the button listener and the row listener for this bind both use
		// this row's merchant.
		final String merchantId = obj.getString("merchant_id");
		gzBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qxGZAction(merchantId);
			}
		});
		
		View view = hodler.getConvertView();
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("merchantId", merchantId);
				// Any value other than 1, including 0, opens DistributorInfoActivity.
				if(type  == 1){ 
					intent.setClass(mContext, ShopingActivity.class);
				}else{
					intent.setClass(mContext, DistributorInfoActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
		
		
		return view;
	}
	
	private void qxGZAction(String merchant_id){
		
		boolean islogin = UserInfoUtils.isLogin(mContext);
		// When the user is not logged in, only a toast is shown and no request is sent.
		if(!islogin){
			CustomerToast.showToast(mContext, "请先登录");
		}else{
			WebserviceUtil utils = WebserviceUtil.getInstance(mContext);
			utils.setDialogEnable(true,mContext);
			HashMap<String, Object> params= new HashMap<String, Object>();
			params.put("merchantId",merchant_id);
			params.put("gzFlag", "0");
			utils.sendQequest("http://203.0.113.10/shop/customer/app/praiseMerchant.shtml",
					"http://203.0.113.10/shop/customer/app/praiseMerchant.shtml", params, new WebserviceUtil.ResponeseListener() {
				
				@Override
				public void onRemoveListener() {
				}
				
				@Override
				public void onResultResponese(String json, boolean result) {
					// Only a true result shows the toast and calls the refresh. A false result or
					// an error leaves the list as it was.
					if(result){
						CustomerToast.showToast(mContext, "取消关注成功！");
						// The adapter never removes the row itself. The row goes away only if the
						// owner reloads the data and calls updateData.
						if(refrashData!=null)
							refrashData.reFrash();
					}
					
				}
				
				@Override
				public void onErrorResponese(WebserviceUtil.ErrorCode error) {
					
				}
			});
		}
	}

	public void setRefrashData(RefrashData refrashData) {
		this.refrashData = refrashData;
	}

	/**
	 * Implemented by the list's owner to reload data after a successful unfollow.
	 */
	public interface RefrashData{
		public void reFrash();
	}
	
}
