/*
 * Binds a list of recommendation posts from a fastjson array into rows of the adapter_tab_spec1_gz
 * layout, one JSONObject per row. getView caches the row's child views in a ViewHodler tag and
 * fills text, avatar, like state and a nested product grid from the object's fields. It then
 * attaches one MyClickListener per row, which routes clicks by view id. A like click goes through
 * DZAction, which needs a logged-in user and an Activity context and posts the post id to the
 * server. On success it flips the like fields in the row's JSONObject and calls
 * notifyDataSetChanged, so the row redraws from the data.
 */
package com.elrenia.shop.adapter.shop.tab2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.CommentDetailActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ImagePriceGridAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class DistributorRecommendAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonAry;
	/**
	 * Request kinds that myListener uses to decide what a successful response updates: DZAction
	 * passes typeDZ, while typeGZ and typeQXGZ set the follow label and its Boolean tag.
	 */
	public final int typeDZ = 0;
	public final int typeGZ = 1;
	public final int typeQXGZ = 2;

	public DistributorRecommendAdapter(Context context, JSONArray jsonAry) {
		this.context = context;
		this.jsonAry = jsonAry;
	}

	public void update(JSONArray jsonAry) {
		this.jsonAry = jsonAry;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows nothing until update supplies data.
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
		ViewHodler viewHodler;
		// A view without a tag is inflated fresh rather than cast, so only rows built here are
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_tab_spec1_gz, null);
			viewHodler.store_img = (ImageView) convertView
					.findViewById(R.id.store_icon);
			viewHodler.businessIcon = (ImageView) convertView
					.findViewById(R.id.businessIcon);
			viewHodler.business = (TextView) convertView
					.findViewById(R.id.business);
			viewHodler.shop_Summary = (TextView) convertView
					.findViewById(R.id.shop_Summary);
			viewHodler.shop_SummaryLin = (LinearLayout) convertView
					.findViewById(R.id.shop_SummaryLin);
			// The summary block, the follow label and the divider are hidden once, when the row is
			// inflated, and a recycled row keeps that state.
			viewHodler.shop_SummaryLin.setVisibility(View.GONE);
			viewHodler.pp = (LinearLayout) convertView.findViewById(R.id.pp);
			viewHodler.nickname = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHodler.time = (TextView) convertView.findViewById(R.id.time);
			viewHodler.gz = (TextView) convertView.findViewById(R.id.gz);
			viewHodler.gz.setVisibility(View.GONE);
			viewHodler.gridView = (ForListGridView) convertView
					.findViewById(R.id.gridView);
			viewHodler.re_content = (TextView) convertView
					.findViewById(R.id.re_content);
			viewHodler.goods_detail = convertView
					.findViewById(R.id.goods_detail);
			viewHodler.tab2_like = (TextView) convertView
					.findViewById(R.id.tab2_like);
			viewHodler.tab2_chat = (TextView) convertView
					.findViewById(R.id.tab2_chat);
			viewHodler.line = convertView.findViewById(R.id.line);
			viewHodler.line.setVisibility(View.GONE);
			viewHodler.tab2_comment = (TextView) convertView
					.findViewById(R.id.tab2_comment);
			viewHodler.tab2_commentnum = (TextView) convertView
					.findViewById(R.id.tab2_commentnum);
			viewHodler.comment_content1 = (LinearLayout) convertView
					.findViewById(R.id.comment_content1);
			viewHodler.comment_nickName1 = (TextView) convertView
					.findViewById(R.id.comment_nickName1);
			viewHodler.comment_body1 = (TextView) convertView
					.findViewById(R.id.comment_body1);
			viewHodler.comment_content2 = (LinearLayout) convertView
					.findViewById(R.id.comment_content2);
			viewHodler.comment_nickName2 = (TextView) convertView
					.findViewById(R.id.comment_nickName2);
			viewHodler.comment_body2 = (TextView) convertView
					.findViewById(R.id.comment_body2);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Every field below is read from this object, and fastjson's getString returns null for a
		// missing key, which setText shows as empty text.
		JSONObject jsonObj = jsonAry.getJSONObject(position);

		String shop_Summary = jsonObj.getString("shop_summary");
		if (StringUtils.isNotEmpty(shop_Summary)) {
			viewHodler.shop_Summary.setText(shop_Summary);
		} else {
			viewHodler.shop_SummaryLin.setVisibility(View.GONE);
		}

		String imgurl = jsonObj.getString("manager_head");
		// Only a null head falls back to the default icon; an empty string still builds a URL
		// through GlobalUtil.getImgUrl50_50.
		if (imgurl != null) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgurl),
					viewHodler.store_img, Globals.picOptions);
		} else {
			viewHodler.store_img.setImageResource(R.drawable.icon_default);
		}

		String nickName = jsonObj.getString("nickname");
		viewHodler.nickname.setText(nickName);

		String brand_business = jsonObj.getString("brand_business");
		if (StringUtils.isNotEmpty(brand_business)) {
			// recycled rows may have hidden this block for an earlier item
			viewHodler.pp.setVisibility(View.VISIBLE);
			viewHodler.business.setText(brand_business);
		} else {
			viewHodler.pp.setVisibility(View.GONE);
		}

		String timestr = jsonObj.getString("re_time");
		// The raw re_time string is replaced by the interval text that DateTimeUtil produces
		// relative to now.
		timestr = DateTimeUtil.getNowTimeIntervalStr(timestr);
		viewHodler.time.setText(timestr);

		String content = jsonObj.getString("re_content");
		viewHodler.re_content.setText(content);

		String likeNum = jsonObj.getString("praisecount");
		viewHodler.tab2_like.setText(likeNum);

		// The object must contain both ifgz and iflike, because getInteger returns a boxed Integer
		// and unboxing null throws. Here 0 selects the not-followed text with tag false, and any
		// other value selects the followed text with tag true.
		int ifgz = jsonObj.getInteger("ifgz");
		if (ifgz == 0) {
			viewHodler.gz.setText("+关注");
			viewHodler.gz.setTag(false);
		} else {
			viewHodler.gz.setText("已关注");
			viewHodler.gz.setTag(true);
		}

		int iflike = jsonObj.getInteger("iflike");
		if (iflike == 0) {
			// Drawables given to setCompoundDrawables need explicit bounds; using the drawable's
			// minimum size draws the icon at that size to the left of the count.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHodler.tab2_like.setCompoundDrawables(drawable, null, null,
					null);
			// The Boolean tag records the current like state.
			viewHodler.tab2_like.setTag(false);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_liked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHodler.tab2_like.setCompoundDrawables(drawable, null, null,
					null);
			viewHodler.tab2_like.setTag(true);
		}

		// A new ImagePriceGridAdapter is set on every bind, so the nested grid always shows this
		// row's products, and the click handler captures this row's jsonArr.
		final JSONArray jsonArr = jsonObj.getJSONArray("productList");
		final ImagePriceGridAdapter gridAdapter = new ImagePriceGridAdapter(
				context, jsonArr);
		viewHodler.gridView.setAdapter(gridAdapter);
		viewHodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the tapped cell in the nested grid, and that cell's pkid is
				// passed as spid to ShopInfoActivity.
				JSONObject jsonObj = jsonArr.getJSONObject(position);
				String spid = jsonObj.getString("pkid");

				Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
			}
		});

		// The comment count comes from total, and the count link and both comment previews are
		// hidden again on every bind.
		viewHodler.tab2_comment.setVisibility(View.VISIBLE);
		viewHodler.tab2_comment.setText(jsonObj.getString("total"));
		viewHodler.tab2_commentnum.setVisibility(View.GONE);
		viewHodler.comment_content1.setVisibility(View.GONE);
		viewHodler.comment_content2.setVisibility(View.GONE);

		// A new listener on each bind captures this row's object, so a click acts on the item the
		// row shows at that moment.
		MyClickListener listener = new MyClickListener(jsonObj);
		viewHodler.gz.setOnClickListener(listener);
		viewHodler.goods_detail.setOnClickListener(listener);
		viewHodler.tab2_like.setOnClickListener(listener);
		viewHodler.tab2_chat.setOnClickListener(listener);
		viewHodler.tab2_commentnum.setOnClickListener(listener);

		viewHodler.nickname.setOnClickListener(listener);
		viewHodler.store_img.setOnClickListener(listener);

		return convertView;
	}

	private class MyClickListener implements View.OnClickListener {
		JSONObject jsonObj;

		public MyClickListener(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		@Override
		public void onClick(View v) {
			// Routes by view id: the detail area and the comment count open CommentDetailActivity
			// with re_id, the like view goes to DZAction, and the chat view goes to chatAction.
			switch (v.getId()) {
			case R.id.goods_detail:
			case R.id.tab2_commentnum: {
				Bundle bd = new Bundle();
				bd.putString("reid", jsonObj.getString("re_id"));
				HelpUtils.gotoActivity(context, CommentDetailActivity.class, bd);
			}
				break;
			case R.id.tab2_like:
				DZAction((TextView) v, jsonObj);
				break;
			case R.id.tab2_chat:
				chatAction(jsonObj);
				break;
			}
		}
	}

	/**
	 * Child view references, looked up once per inflated row and kept in the row's tag.
	 */
	class ViewHodler {
		ImageView store_img;
		ImageView businessIcon;
		TextView business, describe;
		TextView shop_Summary;
		LinearLayout shop_SummaryLin;
		LinearLayout pp;
		TextView nickname;
		TextView time;
		TextView title;
		TextView re_content;
		TextView gz;
		private ForListGridView gridView;
		private GridView talentGrid;
		private View goods_detail;
		private TextView tab2_like, tab2_chat, tab2_comment, tab2_commentnum;
		private View line;
		private LinearLayout comment_content1, comment_content2;
		private TextView comment_nickName1, comment_body1, comment_nickName2,
				comment_body2;
	}

	private void chatAction(JSONObject jsonObj) {
		// Stops with a toast when no user is logged in.
		boolean islogin = UserInfoUtils.isLogin(context);
		if (!islogin) {
			CustomerToast.showToast(context, "请先登录");
			return;
		}
	}

	/**
	 * Sends a like toggle for the post's re_id, and sends nothing without a login. The dialog
	 * setup casts the adapter's Context, so it must be an Activity. The response goes to a
	 * myListener of type typeDZ that holds the row's object.
	 */
	public void DZAction(TextView v, JSONObject jsonObj) {
		boolean islogin = UserInfoUtils.isLogin(context);
		if (!islogin) {
			CustomerToast.showToast(context, "请先登录");
			return;
		}
		WebserviceUtil utils = WebserviceUtil.getInstance(context);
		utils.setDialogEnable(true, (Activity) context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String re_id = jsonObj.getString("re_id");
		params.put("reId", re_id);
		String url = "http://203.0.113.10/shop/customer/app/hotspotAttention.shtml";
		myListener listener = new myListener(v, typeDZ);
		listener.jsonObj = jsonObj;
		utils.sendQequest(url, url, params, listener);
	}

	private class myListener implements WebserviceUtil.ResponeseListener {
		TextView v;
		int type;
		JSONObject jsonObj;

		public myListener(TextView v, int type) {
			this.v = v;
			this.type = type;
		}

		@Override
		public void onResultResponese(String strResponse, boolean success) {
			if (success) {
				if (type == typeDZ) {
					System.out.println(strResponse);
					// Update the row's own data and rebind, since v may now show another item.
					int count = jsonObj.getIntValue("praisecount");
					// Toggles the state. A liked post gets iflike 0 and its count drops by one,
					// but never below 0; an unliked post gets iflike 1 and its count rises by one.
					// For example, praisecount 3 with iflike 1 becomes 2 with iflike 0.
					boolean liked = jsonObj.getIntValue("iflike") != 0;
					jsonObj.put("iflike", liked ? 0 : 1);
					if (liked) {
						if (count > 0) {
							jsonObj.put("praisecount", count - 1);
						}
					} else {
						jsonObj.put("praisecount", count + 1);
					}
					// The rebind redraws whichever row now shows this object, and getView reads
					// the new values from it.
					notifyDataSetChanged();
				} else if (type == typeGZ) {
					// Follow results write straight to the held view, changing its label and its
					// Boolean tag.
					v.setTag(true);
					v.setText("已关注");
				} else if (type == typeQXGZ) {
					v.setTag(false);
					v.setText("+关注");
				}
			}
		}

		@Override
		public void onErrorResponese(WebserviceUtil.ErrorCode error) {
			// Clearing the view reference on error or removal means the listener no longer holds
			// the row's view.
			v = null;
		}

		@Override
		public void onRemoveListener() {
			v = null;
		}
	}

}
