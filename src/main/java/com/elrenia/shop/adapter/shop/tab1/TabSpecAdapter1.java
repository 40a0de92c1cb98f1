/*
 * Builds the home tab as a fixed list of seven sections, one per key in groupDir, all read from a
 * single JSON object given at construction or through update. getView picks a layout by position:
 * position 0 is a short announcement list, position 6 a themed list fed by its key plus
 * "flrow_left", and every other position a three-column product grid backed by TabSpecTBTJAdapter.
 * Once the body is built, setTitle fills the header of whichever layout was inflated, so each of
 * these layouts must contain group_icon, group_name and grouptitle_container.
 */
package com.elrenia.shop.adapter.shop.tab1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.TopShopActivity;
import com.elrenia.shop.activity.shop.TopShopDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.ForListView;

public class TabSpecAdapter1 extends BaseAdapter{
	private JSONObject jsonObj;
	private Activity mContext;
	/**
	 * An index in this array equals a list position; getView, setTitle and the init methods all
	 * look sections up by position, so reordering it changes which data goes under each header.
	 */
	private String groupDir[]={"ssgg","tbtj",
			"cnxh","xpss","fkqg","xsrm","flrow"};
	
	public TabSpecAdapter1(Activity mContext,JSONObject jsonObj){
		this.mContext=mContext;
		this.jsonObj=jsonObj;
	}
	public void update(JSONObject jsonObj){
		this.jsonObj=jsonObj;
		// Swapping the object and notifying redraws every section, because each getView builds its
		// child adapter again from the current jsonObj.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Once data exists the section count is fixed at seven, whatever keys the object holds; a
		// missing key gives a null array, which SCTTAdapter and TabSpecTBTJAdapter treat as empty.
		return jsonObj==null?0:groupDir.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Positions 0 and 6 inflate a new view on every call and ignore convertView, since their
		// layouts differ from the grid layout; only the default branch reuses convertView through
		// ViewHolder.
		switch(position){
		case 0://商城公告
			view=View.inflate(mContext, R.layout.adapter_tabspec1_ssgg, null);
			initSSGG(view,position);
			break;
		case 6://主题馆
			view=View.inflate(mContext, R.layout.adapter_tabspec1_ztg, null);
			initZTG(view,position);
			break;
		default:
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.adapter_tabspec1_tbtj , position); 
			view=holder.getConvertView();
			initTBTJ(holder,position);
			break;
		}
		setTitle(position, view);
		return view;
	}
	//商城公告
	private void initSSGG(View view,int position) {
		ForListView sctt_list=(ForListView)view.findViewById(R.id.sctt_list);
		String itemName=groupDir[position];
		JSONArray array=jsonObj.getJSONArray(itemName);
		SCTTAdapter adapter=new SCTTAdapter(array);
		sctt_list.setAdapter(adapter);
	}
	//商城公告列表
	private class SCTTAdapter extends BaseAdapter{
		JSONArray array;
		public SCTTAdapter(JSONArray array){
			this.array=array;
		}
		@Override
		public int getCount() {
			// Shows at most three announcements, e.g. five entries give 3 rows and two entries
			// give 2.
			return array==null?0:array.size()<=3?array.size():3;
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
			ViewHolder holder=ViewHolder.get(mContext, convertView, parent, R.layout.tab1_sctt_adapter, position);
			TextView txt=(TextView) holder.getView(R.id.sctt_txt);
			final JSONObject obj=array.getJSONObject(position);
			String str=obj.getString("bt");
			txt.setText(str);
			View holView=holder.getConvertView();
			holView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Bundle bd=new Bundle();
					// The whole announcement object goes to the detail screen as a JSON string
					// under "jsonObj".
					bd.putString("jsonObj", obj.toJSONString());
					HelpUtils.gotoActivity(mContext, TopShopDetailActivity.class, bd);
				}
			});
			return holView;
		}
	}
	//TBTJ
	private void initTBTJ(ViewHolder holder,int position) {
		ForListGridView grid=(ForListGridView) holder.getView(R.id.tbtj_grid);
		grid.setNumColumns(3);
		String itemName=groupDir[position];
		JSONArray array=jsonObj.getJSONArray(itemName);
		TabSpecTBTJAdapter adapter=new TabSpecTBTJAdapter(mContext, array);
		grid.setAdapter(adapter);
	}
	//主题馆
	private void initZTG(View view,int position) {
		ForListView grid=(ForListView) view.findViewById(R.id.ztg_list);
		String itemName=groupDir[position];
		JSONArray array=jsonObj.getJSONArray(itemName);
		JSONObject detailAry=jsonObj.getJSONObject("flrow_left");
		TabSpecZTGAdapter adapter=new TabSpecZTGAdapter(mContext, array,detailAry);
		grid.setAdapter(adapter);
	}
	
	//设置每组的组名GroupTitle
	private void setTitle(final int position,View view){
		ImageView group_icon=(ImageView)view.findViewById(R.id.group_icon);
 		TextView group_name=(TextView)view.findViewById(R.id.group_name);
		View grouptitle_container=view.findViewById(R.id.grouptitle_container);
		switch(position){
		case 0://商城公告
			group_name.setText("商城公告");
			group_icon.setImageResource(R.drawable.icon_group_top);
			break;
		case 1://特别推荐
			group_name.setText("特别推荐");
			group_icon.setImageResource(R.drawable.icon_group_tbtj);
			break;
		case 2://猜你喜欢
			group_name.setText("猜你喜欢");
			group_icon.setImageResource(R.drawable.icon_group_cnxh);
			break;
		case 3://新品上市
			group_name.setText("新品上市");
			group_icon.setImageResource(R.drawable.icon_group_xpss);
			break;
		case 4://疯狂抢购
			group_name.setText("疯狂抢购");
			group_icon.setImageResource(R.drawable.icon_group_fkqg);
			break;
		case 5://热销热卖
			group_name.setText("热销热卖");
			group_icon.setImageResource(R.drawable.icon_group_rxrm);
			break;
		case 6://主题馆
			group_name.setText("主题馆");
			group_icon.setImageResource(R.drawable.icon_group_ztg);
			break;
		}
		// Only the header at position 0 navigates, opening TopShopActivity; clicks on the other
		// headers fall into the empty default branch.
		grouptitle_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String itemName=groupDir[position];
				JSONArray array=jsonObj.getJSONArray(itemName);
				String spid="";
				// An empty or missing section leaves spid as an empty string rather than null.
				if(array!=null&&array.size()>0){
					JSONObject aryObj=array.getJSONObject(0);
					spid=aryObj.getString("spid");
				}
				Bundle bd=new Bundle();
				bd.putString("id", spid);
				bd.putInt("type", 2);
				switch(position){
				case 0://商城公告
					HelpUtils.gotoActivity(mContext, TopShopActivity.class);
					break;
				default:
					break;
				}
			}
		});
	}
}
