/*
 * Lists the coupons of one kind in a pull-to-refresh list. The kind is the "type" int extra set by
 * the launching screen. requestData sends that type to the bonus endpoint and parses the reply as
 * a JSON array. The first successful reply creates CouponAdapter; later replies swap the array
 * into it. Each row shows the amount, the remark, the issue time and an expiry label worked out by
 * comparing the end and create timestamps.
 */
package com.elrenia.shop.activity.shop.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CouponListActivity extends BaseActivity{
	private XListView xlistview;
	CouponAdapter adapter;
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		xlistview=(XListView)findViewById(R.id.coupon_xlistview);
		// Load-more is off because one request returns the whole list; onLoadMore is therefore
		// left empty.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData();
			}
				
			@Override
			public void onLoadMore() {
				
			}
		});
		requestData();
	}

	private void requestData() {
		// The type is read from the intent on every refresh. The activity must be started with a
		// Bundle of extras, or getExtras() returns null here.
		type=getIntent().getExtras().getInt("type");
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		
		String url="http://203.0.113.10/shop/customer/app/bonus.shtml";
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("type", type);
		utils.sendQequest(url, url, params, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onRemoveListener() {
			}
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// Stopping the refresh before the success check ends the pull spinner on both
				// branches; onErrorResponese does the same.
				xlistview.stopRefresh();
				if(success){
					System.out.println(strResponse);
					JSONArray jsonay=JSONArray.parseArray(strResponse);
					// The adapter is built once and then reused; update replaces its array and
					// notifies the list, so a refresh does not reset the adapter.
					if(adapter==null){
						adapter=new CouponAdapter(getApplicationContext(),jsonay);
						xlistview.setAdapter(adapter);
					}else{
						adapter.update(jsonay);
					}
				}else{
					CustomerToast.showToast(CouponListActivity.this, "失败！");
				}
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				xlistview.stopRefresh();
			}
		});
	}
	
	/**
	 * Wraps the JSON array of coupon objects; each row reads the money, remark, createtime and
	 * endtime fields.
	 */
	private class CouponAdapter extends BaseAdapter {
		Context mContext;
		JSONArray jsonAy;
		public CouponAdapter(Context mContext, JSONArray jsonAy) {
			this.mContext = mContext;
			this.jsonAy = jsonAy;
		}

		public void update(JSONArray jsonay) {
			this.jsonAy = jsonay;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return jsonAy == null ? 0 : jsonAy.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the coupon object, so callers must index jsonAy to
			// get the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_couponlist, position);
			TextView coupon_money=(TextView) holder.getView(R.id.coupon_money);
			TextView coupon_canuse=(TextView) holder.getView(R.id.coupon_canuse);
			TextView coupon_gettime=(TextView) holder.getView(R.id.coupon_gettime);
			TextView coupon_endtime=(TextView) holder.getView(R.id.coupon_endtime);
			JSONObject josn=jsonAy.getJSONObject(position);
			// Missing fields fall back to "0" for money and "" for the rest, so the string checks
			// below never see null.
			String money=josn.getString("money")==null?"0":josn.getString("money");
			String remark=josn.getString("remark")==null?"":josn.getString("remark");
			String createtime=josn.getString("createtime")==null?"":josn.getString("createtime");
			String endtime=josn.getString("endtime")==null?"":josn.getString("endtime");
			
			// With no end time the coupon is labelled usable. Otherwise the deadline is shown, and
			// if a create time also exists both times are parsed and compared. For example, an end
			// time one hour after the create time gives diff = 3,600,000 ms > 0, so the deadline
			// text stays. An end time equal to or before the create time shows "不可用".
			if(endtime.equals("")){
				coupon_endtime.setText("可用");
			}else{
				// A new formatter is built per row because SimpleDateFormat keeps parse state.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				coupon_endtime.setText("截止日期："+endtime);
		        if (!createtime.equals("")) {
		            Date d1;
					try {
						d1 =  df.parse(endtime);
			            Date d2 =  df.parse(createtime);
			            long diff = d1.getTime() - d2.getTime();
			            if(diff > 0){
			            	coupon_endtime.setText("截止日期："+endtime);
			            }else{
			            	coupon_endtime.setText("不可用");
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
		            
		            
		        }
				
			}
			
			// Parsing through Double normalises the amount; for example, money "12" displays as
			// "¥12.0".
			coupon_money.setText("¥"+Double.parseDouble(money));
			coupon_canuse.setText(remark);
			coupon_gettime.setText("返券日期："+createtime);
			return holder.getConvertView();
		}
	}
}
