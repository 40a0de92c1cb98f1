/*
 * Lists voteable items from a JSON array, each with an image, name, discount rate, supporter count
 * and a button whose label and colour depend on "ifvote". Tapping the button calls voteAction,
 * which opens the login screen when no user is logged in. Otherwise it posts the item's "crowdid"
 * and the user id to the vote endpoint. On success it flips "ifvote" and adjusts "praisecount"
 * inside the array element itself, then notifyDataSetChanged rebinds the rows so they show the new
 * state.
 */
package com.elrenia.shop.adapter.shop.group;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class GroupZcVoteAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray jsonArr;

	public GroupZcVoteAdapter(Context mContext, JSONArray jsonArr) {
		this.mContext = mContext;
		this.jsonArr = jsonArr;
	}

	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArr.size();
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

		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_group_vote, position);

		ImageView img = (ImageView) hodler.getView(R.id.groupbuy_grid_img);

		TextView customproname = (TextView) hodler.getView(R.id.goodstype_grid_goodsname);
		TextView discountRate = (TextView) hodler.getView(R.id.discountRate);
		TextView praisecount = (TextView) hodler.getView(R.id.praisecount);
		TextView view = (TextView) hodler.getView(R.id.goodstype_grid_time);
		final TextView buy = (TextView) hodler.getView(R.id.buy);

		final JSONObject groupon = jsonArr.getJSONObject(position);

		// The "defaultpicurl" path is first passed through GlobalUtil.getImgUrl100_100 and then
		// appended to a fixed server prefix; Globals.picOptions supplies the loader's display
		// options.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(groupon.getString("defaultpicurl")), img, Globals.picOptions);

		customproname.setText(groupon.getString("customproname"));
		// For example, a discountrate of "8.5" shows as "8.5折", and a praisecount of 12 shows as
		// "支持人数12人".
		discountRate.setText(groupon.getString("discountrate") + "折");
		praisecount.setText("支持人数" + groupon.getString("praisecount") + "人");

		// Only 0 shows the red "立即支持" button; any other value shows the gray "取消支持" button.
		final int ifvote = groupon.getIntValue("ifvote");
		if (ifvote == 0) {
			buy.setText("立即支持");
			buy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_red));
		} else {
			buy.setText("取消支持");
			buy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_gray));
		}

		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The ifvote passed here is the value read at bind time; after a successful vote
				// the rows are rebound, so the next tap sees the new value.
				voteAction(groupon.getString("crowdid"), position, ifvote);
			}
		});

		return hodler.getConvertView();
	}

	/**
	 * The request holds only crowdId and voteUserId with no direction field; ifvote is used only
	 * for the local update after success.
	 */
	private void voteAction(String crowdId, final int position, final int ifvote) {
		boolean islogin = UserInfoUtils.isLogin(mContext);
		if (!islogin) {
			HelpUtils.gotoActivity(mContext, LoginActivity.class);
		} else {
			WebserviceUtil utils = WebserviceUtil.getInstance(mContext);
			// The cast requires this adapter to be built with an Activity as its context; any
			// other Context throws ClassCastException here.
			utils.setDialogEnable(true, (Activity) mContext);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("crowdId", crowdId);
			params.put("voteUserId", UserInfoUtils.getUserId(mContext));
			utils.sendQequest("http://203.0.113.10/shop/customer/app/grouponVote.shtml", "http://203.0.113.10/shop/customer/app/grouponVote.shtml", params, new WebserviceUtil.ResponeseListener() {
				public void onResultResponese(String strResponse, boolean success) {

					if (success) {
						// Mutates the shared element in place: with ifvote 0 and praisecount 5 it
						// becomes ifvote 1 and praisecount 6; from ifvote 1 and praisecount 6 it
						// goes back to 0 and 5.
						jsonArr.getJSONObject(position).put("ifvote", ifvote == 0 ? 1 : 0);
						int praisecount = jsonArr.getJSONObject(position).getIntValue("praisecount");
						if (ifvote == 0) {
							praisecount++;
						} else {
							praisecount--;
						}
						jsonArr.getJSONObject(position).put("praisecount", praisecount);

						notifyDataSetChanged();
					}
				}

				// The removal and error callbacks do nothing, so a failed request leaves the row
				// and its data unchanged.
				public void onRemoveListener() {
				}

				public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				}
			});
		}
	}
}
