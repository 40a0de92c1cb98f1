/*
 * Backs a list that shows one recommendation post as a header row, followed by its comments, each
 * with a nested reply list drawn by CommentDetailReplyAdapter. Row 0 is built from the recommend
 * object by initRecomment, and each later row maps to the commentList entry at position minus one.
 * Tapping a comment or a reply stores the reply target in parentId, replyUser, replyName and
 * clickPosition, sets the hint on the host's EditText and opens the keyboard; the host reads this
 * through the getters. The like and follow buttons post to the server and change the local
 * recommend flags only when the call succeeds.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ImagePriceGridAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.ForListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CommentDetailAdapter extends BaseAdapter {

	/**
	 * Reply target state written by the click listeners in getView; these stay empty strings until
	 * a comment or reply is tapped.
	 */
	private String parentId = "";
	private String replyUser = "";
	private String replyName = "";
	private EditText editText;
	private Context context;
	private JSONObject recommend;
	private JSONArray commentList;
	/**
	 * Adapter position of the last tapped comment row; stays 0, the header, until a tap sets it.
	 */
	private int clickPosition = 0;

	/**
	 * Expects json to hold a recommend object and a commentList array; the EditText belongs to the
	 * host and receives the reply hint.
	 */
	public CommentDetailAdapter(Context context, JSONObject json, final EditText editText) {
		this.context = context;
		this.recommend = json.getJSONObject("recommend");
		this.commentList = json.getJSONArray("commentList");
		this.editText = editText;
	}

	/**
	 * A null json keeps the current data but still triggers a redraw.
	 */
	public void update(JSONObject json) {
		if (json != null) {
			this.recommend = json.getJSONObject("recommend");
			this.commentList = json.getJSONArray("commentList");
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the recommendation header, so an empty commentList still gives a count
		// of 1.
		return commentList.size() + 1;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = null;
		// the first row shows the recommendation itself, the rest are comments
		if (position == 0) {
			// The header is inflated fresh on every call and never recycled, so it never carries a
			// tag.
			view = View.inflate(context, R.layout.adapter_comment_detail_top, null);
			initRecomment(view);
		} else {
			ViewHolder holder = null;
			// The null-tag check stops a recycled header view, which has no holder tag, from being
			// reused as a comment row.
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(context).inflate(R.layout.adapter_comment_detail_comment, null);
				holder = new ViewHolder();
				holder.manager_head = (ImageView) view.findViewById(R.id.manager_head);
				holder.nickName = (TextView) view.findViewById(R.id.nickName);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.replyList = (ForListView) view.findViewById(R.id.replyList);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			// Row 1 maps to commentList index 0, because row 0 is the header.
			final JSONObject comment = commentList.getJSONObject(position - 1);
			String imgurl = comment.getString("headimgurl");
			// A missing or empty head image falls back to the default icon; otherwise the 100x100
			// variant path from GlobalUtil is loaded.
			if (imgurl != null && !imgurl.equals("")) {
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgurl), holder.manager_head, Globals.picOptions);
			} else
				holder.manager_head.setImageResource(R.drawable.icon_default);

			holder.nickName.setText(comment.getString("nickname"));
			holder.time.setText(DateTimeUtil.getNowTimeIntervalStr(comment.getString("create_time")));
			holder.content.setText(comment.getString("content"));
			// A new reply adapter is built on every bind, so a recycled row always shows the
			// current comment's replies.
			CommentDetailReplyAdapter adapter = new CommentDetailReplyAdapter(context, comment.getJSONArray("replyList"));
			holder.replyList.setAdapter(adapter);
			holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Tapping a reply keeps the parent comment's comment_id as parentId but
					// targets the reply author's merchant_id and nickname, so the new reply goes
					// under the same comment.
					parentId = comment.getString("comment_id");
					replyUser = comment.getJSONArray("replyList").getJSONObject(arg2).getString("merchant_id");
					editText.setHint("回复 " + comment.getJSONArray("replyList").getJSONObject(arg2).getString("nickname") + ":");
					clickPosition = position;
					replyName = comment.getJSONArray("replyList").getJSONObject(arg2).getString("nickname");
					GlobalUtil.showKeyboard(context, editText);
				}
			});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the comment row itself targets the comment's own author.
					parentId = comment.getString("comment_id");
					replyUser = comment.getString("merchant_id");
					editText.setHint("回复 " + comment.getString("nickname") + ":");
					clickPosition = position;
					replyName = comment.getString("nickname");
					GlobalUtil.showKeyboard(context, editText);
				}
			});
		}
		return view;
	}

	/**
	 * Toggles the like on the recommendation. A logged-out user is sent to the login screen and
	 * nothing is posted. The context must be an Activity because it is cast for the progress
	 * dialog.
	 */
	public void DZAction() {
		boolean islogin = UserInfoUtils.isLogin(context);
		if (!islogin) {
			HelpUtils.gotoActivity(context, LoginActivity.class);
		} else {
			WebserviceUtil webserviceUtil = WebserviceUtil.getInstance(context);
			webserviceUtil.setDialogEnable(true, (Activity) context);
			String methodName = "http://203.0.113.10/shop/customer/app/hotspotAttention.shtml";
			String targetUrl = "http://203.0.113.10/shop/customer/app/hotspotAttention.shtml";
			HashMap<String, Object> params = new HashMap<>();
			String re_id = recommend.getString("re_id");
			params.put("reId", re_id);
			webserviceUtil.sendQequest(methodName, targetUrl, params, new WebserviceUtil.ResponeseListener() {

				@Override
				public void onResultResponese(String result, boolean flag) {
					if (flag) {
						// The count changes before iflike flips, because the direction depends on
						// the old flag: praisecount 5 with iflike 0 becomes 6 with iflike 1, and a
						// second success gives 5 with 0.
						int praisecount = recommend.getIntValue("praisecount");
						recommend.put("praisecount", praisecount + (recommend.getIntValue("iflike") == 0 ? 1 : -1));
						recommend.put("iflike", recommend.getIntValue("iflike") == 0 ? 1 : 0);
						notifyDataSetChanged();
					}
				}

				@Override
				public void onRemoveListener() {
				}

				// Failures leave recommend untouched, so the header keeps its previous like state.
				@Override
				public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				}
			});
		}
	}

	/**
	 * Toggles following of the recommending merchant; like DZAction it needs a login and an
	 * Activity context.
	 */
	private void GZAction() {
		boolean islogin = UserInfoUtils.isLogin(context);
		if (!islogin) {
			HelpUtils.gotoActivity(context, LoginActivity.class);
		} else {
			final WebserviceUtil webserviceUtil = WebserviceUtil.getInstance(context);
			webserviceUtil.setDialogEnable(true, (Activity) context);
			String methodName = "http://203.0.113.10/shop/customer/app/praiseMerchant.shtml";
			String targetUrl = "http://203.0.113.10/shop/customer/app/praiseMerchant.shtml";
			HashMap<String, Object> params = new HashMap<>();
			String merchant_id = recommend.getString("merchant_id");
			params.put("merchantId", merchant_id);
			// gzFlag carries the new state wanted: 1 to follow when ifgz is 0, and 0 to unfollow
			// otherwise.
			params.put("gzFlag", recommend.getIntValue("ifgz") == 0 ? 1 : 0);
			webserviceUtil.sendQequest(methodName, targetUrl, params, new WebserviceUtil.ResponeseListener() {

				@Override
				public void onResultResponese(String result, boolean flag) {
					if (flag) {
						// The local flag flips only after the server reports success;
						// notifyDataSetChanged then rebuilds the header with the new label.
						recommend.put("ifgz", recommend.getIntValue("ifgz") == 0 ? 1 : 0);
						notifyDataSetChanged();
					}
				}

				@Override
				public void onRemoveListener() {
				}

				@Override
				public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				}
			});
		}
	}

	/**
	 * Fills the header row from recommend, hiding the summary and brand sections instead of
	 * showing them blank when their text is empty.
	 */
	private void initRecomment(View convertView) {
		LinearLayout shop_SummaryLin = (LinearLayout) convertView.findViewById(R.id.shop_SummaryLin);
		TextView shop_Summary = (TextView) convertView.findViewById(R.id.shop_Summary);
		ImageView store_icon = (ImageView) convertView.findViewById(R.id.store_icon);
		TextView gz = (TextView) convertView.findViewById(R.id.gz);
		TextView nickName = (TextView) convertView.findViewById(R.id.nickName);
		LinearLayout pp = (LinearLayout) convertView.findViewById(R.id.pp);
		TextView business = (TextView) convertView.findViewById(R.id.business);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView re_content = (TextView) convertView.findViewById(R.id.re_content);
		ForListGridView gridView = (ForListGridView) convertView.findViewById(R.id.gridView);
		TextView chat = (TextView) convertView.findViewById(R.id.chat);
		TextView like = (TextView) convertView.findViewById(R.id.like);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);

		if (StringUtils.isNotEmpty(recommend.getString("shop_summary")))
			shop_Summary.setText(recommend.getString("shop_summary"));
		else
			shop_SummaryLin.setVisibility(View.GONE);

		String imgurl = recommend.getString("manager_head");
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgurl), store_icon, Globals.picOptions);
		} else {
			store_icon.setImageResource(R.drawable.icon_default);
		}

		// getInteger is unboxed here, so recommend must carry ifgz; the same holds for iflike
		// below.
		int ifgz = recommend.getInteger("ifgz");
		if (ifgz == 0) {
			gz.setText("+关注");
			gz.setTag(false);
		} else {
			gz.setText("已关注");
			gz.setTag(true);
		}
		nickName.setText(recommend.getString("nickname"));

		if (StringUtils.isNotEmpty(recommend.getString("brand_business")))
			business.setText(recommend.getString("brand_business"));
		else
			pp.setVisibility(View.GONE);

		time.setText(recommend.getString("re_time"));
		re_content.setText(recommend.getString("re_content"));
		// Tapping a product tile opens its detail screen, passing the product's pkid as spid.
		final JSONArray jsonArr = recommend.getJSONArray("productList");
		ImagePriceGridAdapter gridAdapter = new ImagePriceGridAdapter(context, jsonArr);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String spid = jsonArr.getJSONObject(arg2).getString("pkid");
				Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
			}
		});

		String commentCount = recommend.getString("total");
		comment.setText("评论(" + commentCount + ")");

		String likeNum = recommend.getString("praisecount");
		like.setText(likeNum);
		int iflike = recommend.getInteger("iflike");
		if (iflike == 0) {
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable is first
			// sized to its minimum dimensions.
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			like.setCompoundDrawables(drawable, null, null, null);
			like.setTag(false);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_liked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			like.setCompoundDrawables(drawable, null, null, null);
			like.setTag(true);
		}

		// One listener serves the head icon, follow, like and chat views and dispatches on the
		// view id.
		MyClickListener listener = new MyClickListener(recommend);
		store_icon.setOnClickListener(listener);
		gz.setOnClickListener(listener);
		like.setOnClickListener(listener);
		chat.setOnClickListener(listener);
	}

	private class MyClickListener implements View.OnClickListener {

		JSONObject jsonObj;

		public MyClickListener(JSONObject json) {
			this.jsonObj = json;
		}

		@Override
		public void onClick(View v) {
			// The head icon opens the merchant's info screen; follow and like go through the
			// server actions above.
			switch (v.getId()) {
			case R.id.store_icon:
				Bundle bd = new Bundle();
				bd.putString("merchantId", jsonObj.getString("merchant_id"));
				HelpUtils.gotoActivity(context, DistributorInfoActivity.class, bd);
				break;
			case R.id.gz:
				GZAction();
				break;
			case R.id.like:
				DZAction();
				break;

			default:
				break;
			}

		}

	}

	private class ViewHolder {
		ImageView manager_head;
		TextView nickName, time, content;
		ForListView replyList;
	}

	/**
	 * These getters and setters let the host read or overwrite the reply target chosen by the last
	 * tap.
	 */
	public int getClickPosition() {
		return clickPosition;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public void setClickPosition(int clickPosition) {
		this.clickPosition = clickPosition;
	}

}
