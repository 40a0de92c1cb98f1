/*
 * Shows a grid of distributor menu cells and handles a tap on each cell according to its position.
 * The constructor loads two parallel resource arrays once, one of icons and one of labels. getView
 * binds the icon and label at the same index and attaches a click listener that holds that index.
 * The flag passed to the constructor controls every tap: when it is false, a toast is shown and
 * nothing opens; when it is true, positions 0 to 3 open activities and position 4 opens a share
 * sheet.
 */
package com.elrenia.shop.adapter.shop;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.DistributorMyRecommendActivity;
import com.elrenia.shop.activity.shop.DistributorPubRecommendActivity;
import com.elrenia.shop.activity.shop.DistributorTongji;
import com.elrenia.shop.activity.shop.LowerDistributorActivity;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.ShareUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.CustomerToast;

public class DistributorMenuAdapter extends BaseAdapter {

	private Activity mContext;
	String[] txtArr;
	int[] iconArr;
	/**
	 * Decides whether any menu action may run; the shown code sets it only in the constructor and
	 * reads it only in the click handler.
	 */
	boolean flag;

	public DistributorMenuAdapter(Activity context, boolean flag) {
		this.mContext = context;
		this.flag = flag;
		// The icon resource ids are copied out of the TypedArray so that it can be recycled right
		// after; an entry with no resource gives 0.
		TypedArray ar =  context.getResources().obtainTypedArray(R.array.tab_distributor_gird_icon);
	    int len = ar.length();
	    iconArr= new int[len];
	    for (int i = 0; i < len; i++)
	    	iconArr[i] = ar.getResourceId(i, 0);
	    ar.recycle();
	
	    txtArr = context.getResources().getStringArray(R.array.tab_distributor_gird_str);
	}

	@Override
	public int getCount() {
		// The count comes from the icon array only, so the label array needs at least as many
		// entries for getView to find a label at every position.
		return iconArr.length;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_distributormenu_griditem,null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.adapter_mine_grid_img);
			holder.txt = (TextView) convertView.findViewById(R.id.adapter_mine_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is attached on every bind, so a recycled view acts on the position it
		// shows now and not on the one it showed before.
		convertView.setOnClickListener(new myOnClickListener(position));
		
		holder.img.setImageResource(iconArr[position]);
		holder.txt.setText(txtArr[position]);
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
		public TextView txt;
	}

	private class myOnClickListener implements View.OnClickListener {
		int position = -1;

		public myOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			if(!flag){
				CustomerToast.showToast(mContext, "请先成为分销商");
			}else{
				// Positions follow the order of the two resource arrays; any position above 4 does
				// nothing.
				switch (position) {
				case 0:	
					HelpUtils.gotoActivity(mContext, DistributorTongji.class);
					break;
				case 1:	
					HelpUtils.gotoActivity(mContext, LowerDistributorActivity.class);
					break;
				case 2:
					HelpUtils.gotoActivity(mContext, DistributorMyRecommendActivity.class);
					break;
				case 3:
					HelpUtils.gotoActivity(mContext, DistributorPubRecommendActivity.class);
					break;
				case 4:
					// The current user's id is placed in the invite path, so each shared link
					// belongs to the user who shares it.
					String merchantId = UserInfoUtils.getUserId(mContext);
					String title = "注册享好礼，示例商城送我200折扣券，全场商品优惠售，你也来试试！";
					String url = "http://www.shop.example/shop/customer/invite"+merchantId+".shtml";
					String imgUrl = "http://www.shop.example/shop/static/customer/images/logo.jpg";
					ShareUtils.showShare(mContext,title,url,imgUrl);
					break;
				default:
					break;
				}
			}
		}
	}
}
