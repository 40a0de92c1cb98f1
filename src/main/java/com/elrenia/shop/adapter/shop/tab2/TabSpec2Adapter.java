/*
 * Binds each entry of a JSON array of merchant posts into a list row built from the
 * adapter_tab_spec1_gz layout. Each row shows the merchant header, post text, a grid of products,
 * a like count and up to two comments. getView creates one MyClickListener per row, holding that
 * row's JSONObject, and routes every tap to navigation or to the like, follow or chat actions. The
 * like action edits the row object in place and redraws the list. The follow action only reports
 * success to the GzListener set through setListener.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.CommentDetailActivity;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.adapter.ImagePriceGridAdapter;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TabSpec2Adapter extends BaseAdapter {
	/**
	 * Backing data, replaced wholesale by update; rows read their JSONObject from it by position.
	 */
	private JSONArray jsonAry;
	private Context context;
	private GzListener listener;

	/**
	 * Callback fired after the server accepts a follow or unfollow; the adapter leaves the ifgz
	 * change to the implementer.
	 */
	public interface GzListener {
		public void gzAction(JSONObject jsonObj);
	}

	public void setListener(GzListener listener) {
		this.listener = listener;
	}

	public TabSpec2Adapter(Context context, JSONArray jsonAry) {
		super();
		this.context = context;
		this.jsonAry = jsonAry;
	}

	/**
	 * Swaps in a new array and redraws; passing null makes getCount report zero rows.
	 */
	public void update(JSONArray jsonary) {
		this.jsonAry = jsonary;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonAry == null ? 0 : jsonAry.size();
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
		// ViewHolder recycles convertView, so every branch below sets visibility and text
		// explicitly; otherwise a reused row would keep the previous row's state.
		final ViewHolder holder = ViewHolder.get(context, convertView, parent,
				R.layout.adapter_tab_spec1_gz, position);
		ImageView store_img = (ImageView) holder.getView(R.id.store_icon);
		TextView business = (TextView) holder.getView(R.id.business);

		TextView shop_Summary = (TextView) holder.getView(R.id.shop_Summary);
		LinearLayout shop_SummaryLin = (LinearLayout) holder
				.getView(R.id.shop_SummaryLin);
		LinearLayout pp = (LinearLayout) holder.getView(R.id.pp);

		TextView nickname = (TextView) holder.getView(R.id.nickName);
		TextView time = (TextView) holder.getView(R.id.time);
		TextView gz = (TextView) holder.getView(R.id.gz);
		ForListGridView gridView = (ForListGridView) holder
				.getView(R.id.gridView);
		TextView re_content = (TextView) holder.getView(R.id.re_content);
		View goods_detail = holder.getView(R.id.goods_detail);

		TextView tab2_like = (TextView) holder.getView(R.id.tab2_like);
		TextView tab2_chat = (TextView) holder.getView(R.id.tab2_chat);
		TextView tab2_commentnum = (TextView) holder
				.getView(R.id.tab2_commentnum);

		LinearLayout comment_content1 = (LinearLayout) holder
				.getView(R.id.comment_content1);
		TextView comment_nickName1 = (TextView) holder
				.getView(R.id.comment_nickName1);
		TextView comment_body1 = (TextView) holder
				.getView(R.id.comment_body1);

		LinearLayout comment_content2 = (LinearLayout) holder
				.getView(R.id.comment_content2);
		TextView comment_nickName2 = (TextView) holder
				.getView(R.id.comment_nickName2);
		TextView comment_body2 = (TextView) holder
				.getView(R.id.comment_body2);

		final JSONObject jsonObj = jsonAry.getJSONObject(position);
		String shop_SummaryStr = jsonObj.getString("shop_summary");
		// An empty or missing summary hides the whole summary container instead of showing a blank
		// line.
		if (StringUtils.isNotEmpty(shop_SummaryStr)) {
			shop_SummaryLin.setVisibility(View.VISIBLE);
			shop_Summary.setText(shop_SummaryStr);
		} else {
			shop_SummaryLin.setVisibility(View.GONE);
		}

		String imgurl = jsonObj.getString("manager_head");
		// Only null selects the default icon; an empty string is still sent to the image loader.
		if (imgurl != null) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/"
							+ GlobalUtil.getImgUrl50_50(imgurl), store_img,
					Globals.picOptions);
		} else {
			store_img.setImageResource(R.drawable.icon_default);
		}

		String nickNameStr = jsonObj.getString("nickname");
		nickname.setText(nickNameStr);

		String brand_business = jsonObj.getString("brand_business");
		if (StringUtils.isNotEmpty(brand_business)) {
			pp.setVisibility(View.VISIBLE);
			business.setText(brand_business);
		} else {
			pp.setVisibility(View.GONE);
		}

		String timestr = jsonObj.getString("re_time");
		// The raw re_time value is passed through DateTimeUtil before display.
		timestr = DateTimeUtil.getNowTimeIntervalStr(timestr);
		time.setText(timestr);

		String content = jsonObj.getString("re_content");
		re_content.setText(content);

		String likeNum = jsonObj.getString("praisecount");
		tab2_like.setText(likeNum);

		int ifgz = jsonObj.getInteger("ifgz");
		// An ifgz value of 0 means not followed; any other value shows the followed label. The
		// Boolean tag mirrors that state on the view.
		if (ifgz == 0) {
			gz.setText("+关注");
			gz.setTag(false);
		} else {
			gz.setText("已关注");
			gz.setTag(true);
		}

		int iflike = jsonObj.getInteger("iflike");
		// iflike works the same way, choosing between the empty and filled like icons.
		if (iflike == 0) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_like);
			// setBounds is required because setCompoundDrawables draws a drawable only at the
			// bounds it already has, unlike the intrinsic-size variant.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tab2_like.setCompoundDrawables(drawable, null, null, null);
			tab2_like.setTag(false);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_liked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tab2_like.setCompoundDrawables(drawable, null, null, null);
			tab2_like.setTag(true);
		}

		final JSONArray jsonArr = jsonObj.getJSONArray("productList");
		// A fresh product adapter is built on every bind, so a recycled grid always shows this
		// row's productList.
		ImagePriceGridAdapter gridAdapter = new ImagePriceGridAdapter(context,
				jsonArr);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the product's index within jsonArr, shadowing the row position;
				// its pkid is passed to the product page as spid.
				String spid = jsonArr.getJSONObject(position).getString("pkid");
				Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils
						.gotoActivity(context, ShopInfoActivity.class, bd);

			}
		});

		int total = jsonObj.getIntValue("total");
		JSONArray commentlist = jsonObj.getJSONArray("commentList");

		// List size and total pick the layout. For example, 0 comments shows only the empty
		// prompt, and 1 comment shows only the first slot. Two comments with total 2 show both
		// slots and hide the count line. Any other case, such as 2 listed with total 7, shows both
		// slots plus a "view all 7" line.
		if (commentlist.size() == 0) {
			tab2_commentnum.setVisibility(View.VISIBLE);
			comment_content1.setVisibility(View.GONE);
			comment_content2.setVisibility(View.GONE);
			tab2_commentnum.setText("暂无评论，期待您的评论哟~");
		} else if (commentlist.size() == 1) {
			tab2_commentnum.setVisibility(View.GONE);
			comment_content1.setVisibility(View.VISIBLE);
			comment_content2.setVisibility(View.GONE);

			JSONObject comment1 = commentlist.getJSONObject(0);

			comment_nickName1.setText(comment1.getString("nickname") + "：");
			comment_body1.setText(comment1.getString("content"));

		} else if (commentlist.size() == 2 && total == 2) {
			tab2_commentnum.setVisibility(View.GONE);
			comment_content1.setVisibility(View.VISIBLE);
			comment_content2.setVisibility(View.VISIBLE);

			JSONObject comment1 = commentlist.getJSONObject(0);
			JSONObject comment2 = commentlist.getJSONObject(1);

			comment_nickName1.setText(comment1.getString("nickname") + "：");
			comment_body1.setText(comment1.getString("content"));
			comment_nickName2.setText(comment2.getString("nickname") + "：");
			comment_body2.setText(comment2.getString("content"));

		} else {
			tab2_commentnum.setVisibility(View.VISIBLE);
			comment_content1.setVisibility(View.VISIBLE);
			comment_content2.setVisibility(View.VISIBLE);
			tab2_commentnum.setText("查看所有" + total + "条评论");

			JSONObject comment1 = commentlist.getJSONObject(0);
			JSONObject comment2 = commentlist.getJSONObject(1);
			comment_nickName1.setText(comment1.getString("nickname") + "：");
			comment_body1.setText(comment1.getString("content"));
			comment_nickName2.setText(comment2.getString("nickname") + "：");
			comment_body2.setText(comment2.getString("content"));
		}

		// One listener per bind captures this row's jsonObj, so taps act on the right post even
		// after the view is recycled.
		MyClickListener listener = new MyClickListener(jsonObj);

		gz.setOnClickListener(listener);
		goods_detail.setOnClickListener(listener);

		tab2_like.setOnClickListener(listener);
		tab2_chat.setOnClickListener(listener);
		tab2_commentnum.setOnClickListener(listener);

		nickname.setOnClickListener(listener);
		store_img.setOnClickListener(listener);

		return holder.getConvertView();
	}

	/**
	 * Toggles the like on a post. Logged-out users go to login instead. The context must be an
	 * Activity because of the dialog cast below.
	 */
	public void DZAction(final JSONObject jsonObj) {
		boolean islogin = UserInfoUtils.isLogin(context);

		if (!islogin) {
			HelpUtils.gotoActivity(context, LoginActivity.class);
		} else {
			WebserviceUtil utils = WebserviceUtil.getInstance(context);
			utils.setDialogEnable(true, (Activity) context);

			HashMap<String, Object> params = new HashMap<String, Object>();
			String re_id = jsonObj.getString("re_id");
			params.put("reId", re_id);
			utils.sendQequest(
					"http://203.0.113.10/shop/customer/app/hotspotAttention.shtml",
					"http://203.0.113.10/shop/customer/app/hotspotAttention.shtml",
					params, new WebserviceUtil.ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse,
								boolean success) {
							if (success) {
								// praisecount is adjusted before iflike flips, because both read
								// the old iflike. For example, iflike 0 and count 4 become count 5
								// and iflike 1. Reversing the two puts would move the count the
								// wrong way.
								jsonObj.put(
										"praisecount",
										jsonObj.getIntValue("iflike") == 0 ? jsonObj
												.getIntValue("praisecount") + 1
												: jsonObj
														.getIntValue("praisecount") - 1);
								jsonObj.put("iflike", jsonObj
										.getIntValue("iflike") == 0 ? 1 : 0);
								// jsonObj is the same object held in jsonAry, so redrawing picks
								// up the edited count and icon without a new array.
								TabSpec2Adapter.this.notifyDataSetChanged();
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
	}

	/**
	 * Requests follow or unfollow for the post's merchant. The row object is not changed here; the
	 * GzListener must be set before a successful reply arrives, since it is called directly.
	 */
	private void GZAction(final JSONObject jsonObj) {
		boolean islogin = UserInfoUtils.isLogin(context);

		if (!islogin) {
			HelpUtils.gotoActivity(context, LoginActivity.class);
		} else {
			WebserviceUtil utils = WebserviceUtil.getInstance(context);
			utils.setDialogEnable(true, (Activity) context);

			String merchant_id = jsonObj.getString("merchant_id");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("merchantId", merchant_id);
			// gzFlag asks for the opposite of the current state: 1 to follow when ifgz is 0,
			// otherwise 0 to unfollow.
			params.put("gzFlag", jsonObj.getIntValue("ifgz") == 0 ? 1 : 0);
			utils.sendQequest(
					"http://203.0.113.10/shop/customer/app/praiseMerchant.shtml",
					"http://203.0.113.10/shop/customer/app/praiseMerchant.shtml",
					params, new WebserviceUtil.ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse,
								boolean success) {
							if (success) {
								listener.gzAction(jsonObj);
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
	}

	/**
	 * Opens chat with the merchant, passing its id, nickname and head image; logged-out users are
	 * sent to login first.
	 */
	private void chatAction(JSONObject jsonObj) {
		boolean islogin = UserInfoUtils.isLogin(context);

		if (!islogin) {
			HelpUtils.gotoActivity(context, LoginActivity.class);
		} else {
			Bundle bd = new Bundle();
			String toUserId = jsonObj.getString("merchant_id");
			String toNickName = jsonObj.getString("nickname");
			String toUserImg = jsonObj.getString("manager_head");
			bd.putString("toUserId", toUserId);
			bd.putString("toNickName", toNickName);
			bd.putString("toUserImg", toUserImg);
			HelpUtils.gotoActivity(context,
					ChatActivity.class, bd);
		}
	}

	/**
	 * Dispatches by view id, so one instance serves all the clickable views in a row.
	 */
	private class MyClickListener implements View.OnClickListener {
		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			super();
			this.jsonObj = jsonObj;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Nickname and icon share one case and open the merchant page keyed by merchant_id.
			case R.id.nickName:
			case R.id.store_icon:
				Bundle bd1 = new Bundle();
				bd1.putString("merchantId", jsonObj.getString("merchant_id"));
				HelpUtils.gotoActivity(context,
						DistributorInfoActivity.class, bd1);
				break;
			case R.id.gz:
				GZAction(jsonObj);
				break;
			// The post body and the comment-count line both open the comment detail page with
			// re_id under the key reid.
			case R.id.goods_detail:
				Bundle bd2 = new Bundle();
				bd2.putString("reid", jsonObj.getString("re_id"));
				HelpUtils.gotoActivity(context,
						CommentDetailActivity.class, bd2);
				break;
			case R.id.tab2_chat:
				chatAction(jsonObj);
				break;
			case R.id.tab2_like:
				DZAction(jsonObj);
				break;
			case R.id.tab2_commentnum:
				Bundle bd = new Bundle();
				bd.putString("reid", jsonObj.getString("re_id"));
				HelpUtils.gotoActivity(context,
						CommentDetailActivity.class, bd);
				break;

			}
		}

	}

}
