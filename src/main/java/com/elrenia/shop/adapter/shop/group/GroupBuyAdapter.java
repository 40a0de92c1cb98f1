/*
 * Shows group-buy deals as grid cells with a countdown, discounted and struck-through prices, sold
 * count, stock and a buy button. The time field holds elapsed seconds shared by all rows;
 * updateTime changes it and redraws, and each row computes its remaining time as timesec minus
 * time. The remaining time and grouponstatus together choose one of three states: running, not
 * started or ended. Tapping a cell opens product detail with the row's productid.
 */
package com.elrenia.shop.adapter.shop.group;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 团购
 */
public class GroupBuyAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray jsonArr;
	/**
	 * Elapsed seconds, subtracted from each deal's timesec in getView.
	 */
	private int time = 0;// 当前流逝秒数

	public GroupBuyAdapter(Context mContext, JSONArray jsonArr) {
		super();
		this.mContext = mContext;
		this.jsonArr = jsonArr;
	}

	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	/**
	 * Each call sets a new elapsed count and redraws all rows. For example, time 600 against
	 * timesec 3600 leaves 3000 seconds shown.
	 */
	public void updateTime(int time) {
		this.time = time;
		notifyDataSetChanged();
	}

	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_groupbuy_griditem,
				position);

		ImageView img = (ImageView) viewHolder.getView(R.id.groupbuy_grid_img);
		TextView goodstype_grid_goodsname = (TextView) viewHolder.getView(R.id.goodstype_grid_goodsname);
		TextView groupbuy_newprice = (TextView) viewHolder.getView(R.id.groupbuy_newprice);
		TextView groupbuy_oldprice = (TextView) viewHolder.getView(R.id.groupbuy_oldprice);
		TextView goodstype_grid_salesnum = (TextView) viewHolder.getView(R.id.goodstype_grid_salesnum);
		TextView goodstype_grid_inventory = (TextView) viewHolder.getView(R.id.goodstype_grid_inventory);
		TextView goodstype_grid_time = (TextView) viewHolder.getView(R.id.goodstype_grid_time);

		TextView buy = (TextView) viewHolder.getView(R.id.buy);

		final JSONObject groupon = jsonArr.getJSONObject(position);

		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/"
						+ GlobalUtil.getImgUrl100_100(groupon.getString("defaultpicurl")),
						img, Globals.picOptions);
		goodstype_grid_goodsname.setText(groupon.getString("customproname"));

		// The new price is price times retailprice divided by 10, so price is read as tenths of
		// retailprice. Price 8.5 with retailprice 100 shows "¥85.0" from double arithmetic.
		groupbuy_newprice.setText("¥" + groupon.getDoubleValue("price") * groupon.getDoubleValue("retailprice") / 10);
		groupbuy_oldprice.setText("¥" + groupon.getString("retailprice"));
		// OR-ing the strike-through flag into the existing paint flags keeps the other flags, and
		// repeating it on a reused view changes nothing.
		groupbuy_oldprice.getPaint().setFlags(groupbuy_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		goodstype_grid_salesnum.setText("已抢购" + groupon.getString("salecount") + "件");
		// The remaining stock is inventory minus salecount; for example, 50 and 12 give 38.
		goodstype_grid_inventory.setText("仅剩" + (groupon.getIntValue("inventory") - groupon.getIntValue("salecount")) + "件");
		long sec = groupon.getLongValue("timesec") - time;
		int grouponStatus = groupon.getIntValue("grouponstatus");
		// The running state needs both positive remaining time and status 0. Status 0 with the
		// countdown at or below zero, such as timesec 100 and time 120 giving -20, falls through
		// to the ended label.
		if (sec > 0 && grouponStatus == 0) {
			goodstype_grid_time.setText("距结束还有" + DateTimeUtil.getTimeBySecond(sec));
			goodstype_grid_salesnum.setVisibility(View.VISIBLE);
			goodstype_grid_inventory.setVisibility(View.VISIBLE);
			buy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_red));
			buy.setText("立即抢购");
		} else {
			// Status -1 shows the start time and the stock and hides the sold count. Any other
			// non-running case shows the ended label and the sold count. Both get the gray button.
			if (grouponStatus == -1) { // 未开始
				goodstype_grid_time.setText("开始时间 " + groupon.getString("timestart"));
				goodstype_grid_salesnum.setVisibility(View.GONE);
				goodstype_grid_inventory.setVisibility(View.VISIBLE);
				goodstype_grid_inventory.setText("库存" + (groupon.getIntValue("inventory") - groupon.getIntValue("salecount")) + "件");
			} else {
				goodstype_grid_time.setText("已结束");
				goodstype_grid_salesnum.setVisibility(View.VISIBLE);
				goodstype_grid_inventory.setVisibility(View.GONE);
			}

			buy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_gray));
			buy.setText("原价购买");
		}

		View view = viewHolder.getConvertView();
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				// productid is read at click time from the captured row object.
				bd.putString("spid", groupon.getString("productid"));
				HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
			}
		});
		return view;
	}

}
