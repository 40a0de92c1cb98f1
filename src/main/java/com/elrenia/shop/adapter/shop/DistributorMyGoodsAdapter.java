/*
 * Lists products from a JSON array, one per row, using the lower-distributor row layout to show
 * picture, name and price. In publish mode, turned on by setPub, each row also shows a checkbox.
 * The box's state is derived from the productId string, and each change is reported to the
 * registered listener with that row's JSON object. Tapping the info area opens the product detail
 * screen for the row. update replaces the whole array and redraws the list.
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DistributorMyGoodsAdapter extends BaseAdapter {

	/**
	 * Receives a row's product object when its checkbox state changes after the row has been
	 * bound.
	 */
	public interface MyCheckedChangeListener{
		public void checked(JSONObject jsonObject);
		public void unChecked(JSONObject jsonObject);
	}
	private boolean isPub = false;
	private JSONArray jsonArr;
	private Context mContext;
	/**
	 * Holds the ids of products already chosen; publish-mode rows read it to set their checkbox,
	 * so it has to be set before those rows are drawn.
	 */
	private String productId;
	private MyCheckedChangeListener listener;
	
	public DistributorMyGoodsAdapter(Context context,JSONArray arr){
		this.mContext=context;
		this.jsonArr=arr;
	}
	
	public void setPub(boolean isPub){
		this.isPub=isPub;
	}
	
	public void setProductId(String productId){
		this.productId=productId;
	}

	public void setListener(MyCheckedChangeListener listener){
		this.listener=listener;
	}
	
	public void update(JSONArray arr){
		this.jsonArr=arr;
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is shared with another list: the date field shows the price, and the
		// count field is hidden.
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_distributor_lower, position);
		ImageView headimgurl = (ImageView) hodler.getView(R.id.headimgurl);
		TextView nickname = (TextView) hodler.getView(R.id.nickname);
		TextView create_date = (TextView) hodler.getView(R.id.create_date);
		TextView gz_num = (TextView) hodler.getView(R.id.gz_num);
		ImageView right_icon = (ImageView) hodler.getView(R.id.right_icon);
		right_icon.setVisibility(View.VISIBLE);
		CheckBox checkBox = (CheckBox) hodler.getView(R.id.checkBox);
		LinearLayout infoLin = (LinearLayout) hodler.getView(R.id.infoLin);
		final JSONObject merchant=jsonArr.getJSONObject(position);
		if(isPub){
			checkBox.setVisibility(View.VISIBLE);
			// The old listener is detached before the state is restored, so restoring a recycled
			// row does not call checked or unChecked for a product the user never touched.
			checkBox.setOnCheckedChangeListener(null);
			// The box is ticked when this row's prdouctid occurs anywhere inside productId, e.g.
			// "35" inside "12,35".
			checkBox.setChecked(productId.contains(merchant.getString("prdouctid")));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						listener.checked(merchant);
					}else{
						listener.unChecked(merchant);
					}
				}
			});
		}
		// The stored picture path goes through GlobalUtil.getImgUrl100_100 and is then prefixed
		// with the image server address.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+GlobalUtil.getImgUrl100_100(merchant.getString("defaultpicurl")),headimgurl,Globals.picOptions);
		nickname.setText(merchant.getString("customproname"));
		create_date.setText("¥ "+merchant.getString("price"));
		gz_num.setVisibility(View.GONE);
		gz_num.setTextColor(mContext.getResources().getColor(R.color.red));
		// The captured final product object makes the tap open this row's product, passed under
		// the key "spid".
		infoLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("spid", merchant.getString("prdouctid"));
				HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
			}
		});
		return hodler.getConvertView();
	}

}
