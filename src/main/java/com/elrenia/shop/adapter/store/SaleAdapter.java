/*
 * Shows each element of a fastjson array as text, one per row, next to an add icon. getView may
 * record a row's TextView in the views SparseArray under its position. setTextView can then change
 * that row's text directly without rebinding the adapter.
 */
package com.elrenia.shop.adapter.store;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;

public class SaleAdapter extends BaseAdapter{
	
	Context mContext;
	boolean isAdd = true;
	JSONArray array;
	public SaleAdapter(Context mContext,JSONArray array,boolean isAdd){
		this.mContext=mContext;
		this.array=array;
		this.isAdd=isAdd;
	}

	@Override
	public int getCount() {
		// array must not be null.
		return array.size();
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
		// A new view is inflated for every call and convertView is ignored.
		View view=View.inflate(mContext, R.layout.store_adapter_market1, null);
		TextView txt = (TextView) view.findViewById(R.id.sale_price);
		// Shows the element's toString, so a nested JSON object appears as its JSON text.
		txt.setText(array.get(position).toString()+"");
		ImageView imgAdd = (ImageView) view.findViewById(R.id.sale_icon_add);
		if(isAdd){
			imgAdd.setImageResource(R.drawable.icon_red_add);
			imgAdd.setOnClickListener(new myClickListener(isAdd));
		}else{
			imgAdd.setImageResource(R.drawable.icon_red_add);
			imgAdd.setOnClickListener(new myClickListener(isAdd));
		}
		// The TextView is recorded only when views holds no more entries than position and that
		// key is still empty.
		if(views.size()<=position){
			if(views.get(position)==null){
				views.put(position, txt);
			}
		}
		
		return view;
	}
	
	private class myClickListener implements View.OnClickListener{

		boolean isAdd;
		public myClickListener(boolean isAdd) {
			this.isAdd=isAdd;
		}
		@Override
		public void onClick(View v) {
			
		}
		
	}
	
	/**
	 * Maps a position to the TextView recorded for it by getView.
	 */
	SparseArray<View> views = new SparseArray<View>();
	public void setTextView(int position , String txt){
		// Runs only when position is below the number of recorded entries. The TextView is looked
		// up by the position key.
		if(views.size()>position){
			TextView text = (TextView)views.get(position);
			text.setText(txt);
		}
	}
}
