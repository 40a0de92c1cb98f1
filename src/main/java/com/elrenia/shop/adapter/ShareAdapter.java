/*
 * Lists five share targets as grid cells, each with an icon and a label, and reports which one was
 * tapped. Labels live in a SparseArray keyed 0 to 4, icons are picked by the same position in
 * getView, and each cell gets a MyClickListener holding its position. A tap shows a toast, then
 * passes the position to the PopupItemClickListener if one was set.
 */
package com.elrenia.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.view.CustomerToast;

public class ShareAdapter extends BaseAdapter {

	Context mContext;
	SparseArray<String> arrays;
	
	public ShareAdapter(Activity context) {
		mContext = context;
		
		// Keys match adapter positions, so getCount is 5 and arrays.get(position) gives each cell
		// its label.
		arrays = new SparseArray<String>();
		arrays.put(0, "微信好友");
		arrays.put(1, "QQ好友");
		arrays.put(2, "朋友圈");
		arrays.put(3, "QQ空间");
		arrays.put(4, "微博");
	}
	
	@Override
	public int getCount() {
		return arrays.size();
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
		// Inflates a new cell on every call and ignores convertView, so each cell gets a fresh
		// listener for its own position.
		View view = View.inflate(mContext, R.layout.adapter_share_griditem, null);
		ImageView share_img = (ImageView)view.findViewById(R.id.adapter_share_grid_img);
		TextView share_name = (TextView)view.findViewById(R.id.adapter_share_grid_text);
		// Icon order must match the label keys in the constructor, e.g. position 2 pairs the third
		// icon with the third label.
		switch (position) {
		case 0:
			share_img.setImageResource(R.drawable.share_wechat_icon);
			break;
		case 1:
			share_img.setImageResource(R.drawable.share_qq_icon);
			break;
		case 2:
			share_img.setImageResource(R.drawable.share_wefriend_icon);
			break;
		case 3:
			share_img.setImageResource(R.drawable.share_qzone_icon);
			break;
		case 4:
			share_img.setImageResource(R.drawable.share_sina_icon);
			break;
		}
		share_name.setText(arrays.get(position));
		
		view.setOnClickListener(new MyClickListener(position));
		
		return view;
	}

	
	/**
	 * Read at click time, so setting it after the cells exist still takes effect.
	 */
	PopupItemClickListener ClickListener = null;
	public void setClickListener(PopupItemClickListener clickListener){
		ClickListener = clickListener;
	}
	
	private  class MyClickListener implements View.OnClickListener{

		int position = 0;
	
		public MyClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			switch (position) {
			case 0:
				CustomerToast.showToast(mContext, "微信好友");
				break;
			case 1:
				CustomerToast.showToast(mContext, "qq好友");
				break;
			case 2:
				CustomerToast.showToast(mContext, "朋友圈");
				break;
			case 3:
				CustomerToast.showToast(mContext, "qq空间");
				break;
			case 4:
				CustomerToast.showToast(mContext, "新浪微博");
				break;

			default:
				break;
			}
			
			// The toast is shown first; the position goes to the callback only when a listener was
			// set.
			if(ClickListener != null)
				ClickListener.callBack(position);
		}
	}
	
	
	public interface PopupItemClickListener{
		public void callBack(int postion);
	}
}
