/*
 * Shows the distributor's promotion statistics: the user's avatar, a total amount and a list of
 * commission entries. onCreate loads the avatar from the stored "headimgurl" value and starts a
 * single request. Its response supplies "total" for the amount text and "tjList" for the inner
 * TongjiAdapter, which shows each entry's commission and pay date.
 */
package com.elrenia.shop.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的分销商==》推广统计
 */
public class DistributorTongji extends BaseActivity {

	ListView tongji_list;
	TextView tongji_money;
	ImageView tongji_userimg;

	/**
	 * Created on the first successful response only; this screen requests data once, so the
	 * adapter is never updated.
	 */
	private TongjiAdapter aapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distributortongji);
		tongji_list = (ListView) findViewById(R.id.tongji_list);
		tongji_money = (TextView) findViewById(R.id.tongji_money);
		tongji_userimg = (ImageView) findViewById(R.id.tongji_userimg);
		String imgUrl = UserInfoUtils.getUserValueByKey(getApplicationContext(), "headimgurl");
		// A missing or empty stored value falls back to the bundled default icon; otherwise the
		// stored path is appended to the server root.
		if (imgUrl != null && !imgUrl.equals("")) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + imgUrl, tongji_userimg,
					Globals.picOptions);
		} else {
			tongji_userimg.setImageResource(R.drawable.icon_default);
		}
		reqeustData();
	}

	/**
	 * 请求数据
	 */
	private void reqeustData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		utils.setMsgFlag(true);
		// No second URL and no parameters are sent with this request.
		utils.sendQequest("http://203.0.113.10/shop/customer/app/myDiscributorTj.shtml", null, null,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// A failed response or a null body leaves the amount and the list empty.
				if (success && strResponse != null) {
					JSONObject json = JSONObject.parseObject(strResponse);
					JSONArray tjList = json.getJSONArray("tjList");
					String total = json.getString("total");
					if (total != null && !total.equals("")) {
						// The amount is parsed as a double, so the text uses Java's double
						// formatting: "12" shows as "12.0" and "12.50" as "12.5". A non-numeric
						// total throws NumberFormatException.
						double dbdb = Double.parseDouble(total);
						tongji_money.setText(dbdb + "");
					} else {
						// A missing or empty total shows a fixed two-decimal zero.
						tongji_money.setText("0.00");
					}
					if (aapter == null) {
						aapter = new TongjiAdapter(getApplicationContext(), tjList);
						tongji_list.setAdapter(aapter);
					}
				}
			}

			@Override
			public void onRemoveListener() {
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
			}
		});
	}

	/**
	 * 内置适配器
	 */
	private class TongjiAdapter extends BaseAdapter {

		Context mContext;
		/**
		 * Rows come straight from tjList; a null array gives an empty list.
		 */
		JSONArray jsonData;

		public TongjiAdapter(Context mContext, JSONArray jsonData) {
			this.mContext = mContext;
			this.jsonData = jsonData;
		}

		@Override
		public int getCount() {
			return jsonData == null ? 0 : jsonData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row view and its child views come from ViewHolder.get for the
			// adapter_distributor_tongji layout.
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_distributor_tongji,
					position);
			TextView txt_money = (TextView) holder.getView(R.id.tongji_ipmoney);
			TextView txt_date = (TextView) holder.getView(R.id.tongji_date);

			JSONObject obj = jsonData.getJSONObject(position);
			// commission and paydate are shown exactly as the server's strings, without
			// formatting.
			String commission = obj.getString("commission");
			txt_money.setText(commission);
			String paydate = obj.getString("paydate");
			txt_date.setText(paydate);
			return holder.getConvertView();
		}

	}

}
