/*
 * Drives a single-selection side menu of category names. checkPosition marks the highlighted row,
 * starting at the first row. Tapping a different row moves the highlight through setCheckPosition
 * and then passes that row's position and JSON object to the MenuItemClick callback.
 */
package com.elrenia.shop.adapter.shop.tab3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

public class TypeMenuAdapter extends BaseAdapter{
	
	
	Context mContext;
	
	JSONArray mDataArray;
	
	/**
	 * Starts at 0, so the first row is highlighted before any tap. update does not reset it.
	 */
	int checkPosition = 0;
	
	/**
	 * Optional callback that may be null. When it is null, taps move the highlight and nothing
	 * else happens.
	 */
	MenuItemClick menuItemClick;
	
	public TypeMenuAdapter(Context context,JSONArray jsonArray,MenuItemClick menuItemClick){
		mContext = context;
		mDataArray = jsonArray;
		this.menuItemClick = menuItemClick;
	}
	
	public void update(JSONArray jsonArray){
		mDataArray = jsonArray;
		notifyDataSetChanged();
	}
	
	public void setCheckPosition(int position){
		checkPosition = position;
		notifyDataSetChanged();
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
		return  position;
	}

	public int getCheckPosition() {
		return checkPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_tab_spec3_menu, position);
		
		TextView menuItem = holder.getView(R.id.menu_text);
		// Both branches set the background and the text colour, so a recycled row view never keeps
		// a highlight from another position.
		if(checkPosition == position)
		{
			menuItem.setBackgroundResource(R.drawable.shape_tab3_menu);
			menuItem.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		else {
			menuItem.setBackgroundResource(R.color.bg_gray);
			menuItem.setTextColor(mContext.getResources().getColor(R.color.font_black));
		}
		
		View view = holder.getConvertView();
		
		
		JSONObject obj = mDataArray.getJSONObject(position);
		
		menuItem.setText(obj.getString("name"));
		
		view.setOnClickListener(new MyClickListener(position, obj));
		
		return view;
	}

	
	private class MyClickListener implements View.OnClickListener
	{

		int position;
		JSONObject obj;
		
		public MyClickListener(int position,JSONObject obj) {
			super();
			this.position = position;
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			// Tapping the row that is already highlighted does nothing: no redraw and no callback.
			if(checkPosition != position){
				// The highlight is moved before the callback runs, so getCheckPosition already
				// returns the new position inside updateContent.
				setCheckPosition(position);
				if(menuItemClick != null)
				{
					System.out.println("ONCLICK");
					menuItemClick.updateContent(position,obj);
				}
			}
		}
	}
	
	/**
	 * Callback for a change of selected row. It receives the new position and that row's JSON
	 * object.
	 */
	public interface MenuItemClick
	{
		public void updateContent(int position,JSONObject obj);
	}
}
