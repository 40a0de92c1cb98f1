/*
 * Lists swap items from a JSON array: the first image, the name, how new the item is and how long
 * ago it was posted. Tapping a row opens the goods detail screen with the item as a JSON string.
 * When ismy is set, each row shows a delete icon instead of the time. The icon asks for
 * confirmation, then delete posts the item id to the server. On success, delete removes the item
 * from the same array that getCount and getView read, and refreshes the list.
 */
package com.elrenia.shop.adapter.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.ReplacementGoodsDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.popupDialog.dialog.ConfirmDialogPup;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 置换物品列表
 */
public class ReplacementGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray jsonArr;
	/**
	 * Defaults to false. setIsmy does not refresh the list, so rows already shown keep their mode
	 * until they are bound again.
	 */
	private boolean ismy = false;

	public ReplacementGoodsAdapter(Context context, JSONArray jsonArr) {
		this.mContext = context;
		this.jsonArr = jsonArr;
	}

	public void setIsmy(boolean ismy) {
		this.ismy = ismy;
	}

	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArr.size();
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
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_replacement_goods, position);

		ImageView headimgurl = hodler.getView(R.id.headimgurl);
		TextView name = hodler.getView(R.id.name);
		TextView newness = hodler.getView(R.id.newness);
		TextView createtime = hodler.getView(R.id.createtime);
		ImageView delete = hodler.getView(R.id.delete);

		final JSONObject jsonObj = jsonArr.getJSONObject(position);
		String imgurl = jsonObj.getString("imgurl");
		// The imgurl field holds a JSON array of image paths and only the first one is shown; the
		// check skips loading when the array is null or empty.
		JSONArray imgUrlArr = JSONArray.parseArray(imgurl);
		if (imgUrlArr != null && imgUrlArr.size() > 0) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.1:8080/"
							+ GlobalUtil.getImgUrl100_100(imgUrlArr
									.getString(0)), headimgurl,
					Globals.picOptions);
		}
		name.setText(jsonObj.getString("name"));
		// A newness of "9" becomes "9成新".
		newness.setText(jsonObj.getString("newness") + "成新");
		if (ismy){
			delete.setVisibility(View.VISIBLE);
			createtime.setVisibility(View.GONE);
			// In this mode the text is written again with activityname and two spaces in front,
			// replacing the label set just above.
			newness.setText(jsonObj.getString("activityname")+"  "+jsonObj.getString("newness") + "成新");
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Casts mContext to Activity, so in this mode the adapter must be built with
					// an Activity.
					ConfirmDialogPup pup = new ConfirmDialogPup((Activity)mContext);
					pup.showDialog("您确定删除该置换物品吗？");
					pup.setOnPositiveClickListener(new ConfirmDialogPup.OnPositiveClickListener() {
						
						@Override
						public void onPositiveClick() {
							// delete runs only when the user confirms in the dialog.
							delete(jsonObj);
						}
					});
				}
			});
		}
		// Set in both modes, including when the view is hidden above.
		createtime.setText(DateTimeUtil.getNowTimeIntervalStr(jsonObj.getString("createtime")));

		View view = hodler.getConvertView();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("jsonObj", jsonObj.toJSONString());
				HelpUtils.gotoActivity(mContext,
						ReplacementGoodsDetailActivity.class, bd);
			}
		});

		return view;
	}
	
	/**
	 * 删除置换物品
	 * @param jsonObj 置换物品信息
	 */
	private void delete(final JSONObject jsonObj){
		WebserviceUtil utils = WebserviceUtil.getInstance(mContext);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// The request body carries only the item id, read as a string.
		hashmap.put("id", jsonObj.getString("id"));
		utils.sendQequest("http://203.0.113.1/shop/customer/app/replacementItem/delete.shtml", "", hashmap,
						new WebserviceUtil.ResponeseListener() {

							@Override
							public void onResultResponese(String strResponse, boolean isSucess) {
								if(isSucess){
									// Removes the matching object from the array this adapter
									// holds, then refreshes. When the request fails or errors, the
									// list stays unchanged.
									jsonArr.remove(jsonObj);
									notifyDataSetChanged();
								}
							}

							@Override
							public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
								
							}

							@Override
							public void onRemoveListener() {
								
							}
						});
	}

}
