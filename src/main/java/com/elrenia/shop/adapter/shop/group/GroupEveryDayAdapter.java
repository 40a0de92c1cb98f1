/*
 * Shows daily new group-buy items with discounted price, struck-through old price, sold count,
 * stock and a buy button whose look depends on grouponstatus. On its first bind, the button's
 * layout background and text are saved in its tag. A status-0 row can then restore them after a
 * reused view was switched to gray. update swaps in a new array and redraws, and tapping a cell
 * opens product detail with productid.
 */
package com.elrenia.shop.adapter.shop.group;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 团购-每日上新
 */
public class GroupEveryDayAdapter extends BaseAdapter{

	private Context mContext;
	private JSONArray jsonArr;

	public GroupEveryDayAdapter(Context mContext, JSONArray jsonArr) {
		super();
		this.mContext = mContext;
		this.jsonArr = jsonArr;
	}

	public void update(JSONArray jsonArr){
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}
	
	/**
	 * Calls size() directly, so the array given to the constructor or to update must not be null.
	 */
	public int getCount() {
		return jsonArr.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_group_everyday, position);
		ImageView img = (ImageView) hodler.getView(R.id.everyday_img);
		TextView customproname = (TextView) hodler.getView(R.id.customproname);
		TextView goodstype_grid_newPrice = (TextView) hodler.getView(R.id.goodstype_grid_newPrice);
		TextView goodstype_grid_oldPrice = (TextView) hodler.getView(R.id.goodstype_grid_oldPrice);
		// The strike-through flag is OR-ed into the existing flags, so it keeps the others and
		// repeats harmlessly on a reused view.
		goodstype_grid_oldPrice.getPaint().setFlags(goodstype_grid_oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView goodstype_grid_salesnum = (TextView) hodler.getView(R.id.goodstype_grid_salesnum);
		TextView goodstype_grid_inventory = (TextView) hodler.getView(R.id.goodstype_grid_inventory);
		TextView buy = (TextView) hodler.getView(R.id.buy);
		// The tag is null only on a button view's first bind. It is captured before any status can
		// gray the button, so it holds the layout's own background and text.
		if (buy.getTag() == null) {
			buy.setTag(new Object[] { buy.getBackground(), buy.getText() });
		}
		
		final JSONObject groupon = jsonArr.getJSONObject(position);
		
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(groupon.getString("defaultpicurl")), 
				img, Globals.picOptions);
		customproname.setText(groupon.getString("customproname"));
		
		// Float arithmetic: price 8.5 and retailprice 100 give 8.5 × 100 / 10 = 85.0, shown as
		// "¥85.0".
		goodstype_grid_newPrice.setText("¥" + groupon.getFloatValue("price") * groupon.getFloatValue("retailprice") / 10);
		goodstype_grid_oldPrice.setText("¥" + groupon.getString("retailprice"));
		
		goodstype_grid_salesnum.setText("已抢购" + groupon.getString("salecount") + "件");
		// The remaining stock is inventory minus salecount; getIntValue yields 0 for a missing
		// key.
		goodstype_grid_inventory.setText("仅剩" + (groupon.getIntValue("inventory") - groupon.getIntValue("salecount")) + "件");
		int grouponStatus = groupon.getIntValue("grouponstatus");
		// Any status other than 0 switches to the gray button and hides the remaining stock.
		// Status 0 restores the layout's button and shows the stock.
		if (grouponStatus != 0) { // 原价买
			buy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_gray));
			buy.setText("原价购买");
			goodstype_grid_inventory.setVisibility(View.GONE);
		} else {
			// Element 0 is the saved background and element 1 the saved text, in the order stored
			// when the tag was first set.
			Object[] defaults = (Object[]) buy.getTag();
			buy.setBackgroundDrawable((Drawable) defaults[0]);
			buy.setText((CharSequence) defaults[1]);
			goodstype_grid_inventory.setVisibility(View.VISIBLE);
		}
		
		View view = hodler.getConvertView();
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				// productid is read at click time from the row object captured above.
				bd.putString("spid", groupon.getString("productid"));
				HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
			}
		});
		return view;
	}

	

}
