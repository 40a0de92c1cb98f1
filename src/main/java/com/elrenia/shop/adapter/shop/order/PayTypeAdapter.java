/*
 * Single-choice list of payment methods. checkPosition holds the selected row and is read by
 * callers through getCheckPosition. A row tap stores its position and calls notifyDataSetChanged,
 * so rebinding leaves exactly one box checked. Icons are chosen by row index, so the list order
 * must match the icon order.
 */
package com.elrenia.shop.adapter.shop.order;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter{
	Context mContext;
	List<String> mdataList;
	
	public PayTypeAdapter(Context context, List<String> datalist){
		mContext = context;
		mdataList = datalist;
	}
	
	/**
	 * Starts at 0, so the first entry is selected until the user taps another.
	 */
	volatile int checkPosition = 0;
	
	public int getCheckPosition() {
		return checkPosition;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed in must not be null.
		return mdataList.size();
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
		final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_pay, position);
		TextView txtPay = (TextView) holder.getView(R.id.txt_pay);
		final CheckBox box = (CheckBox) holder.getView(R.id.checkbox);
		ImageView icon = (ImageView) holder.getView(R.id.icon);
		final String text = mdataList.get(position);
		txtPay.setText(text);
		
		// Every bind sets the checked state explicitly, so a recycled row never keeps a stale
		// tick.
		if(checkPosition==position){
			box.setChecked(true);
		}else{
			box.setChecked(false);
		}
		
		// Rows after index 2 get no icon from this switch.
		switch (position) {
		case 0: //微信支付
			icon.setImageResource(R.drawable.wx_pay);
			break;
		case 1: //银联支付
			icon.setImageResource(R.drawable.union_pay_icon);
			break;
		case 2:
			icon.setImageResource(R.drawable.slide_my_wallet);
			break;
		default:
			break;
		}
		
		View view = holder.getConvertView();
		
		view.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//覆盖选中项
				checkPosition = position;
				PayTypeAdapter.this.notifyDataSetChanged();
				
			}
			
		});
		
		return view;
	}

}
