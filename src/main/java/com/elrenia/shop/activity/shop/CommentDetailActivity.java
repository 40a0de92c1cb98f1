/*
 * Shows one product's comment thread in a pull-to-refresh list and lets a logged-in user post a
 * comment or a reply. reqeustData fetches the first page and replaces the shared jsonObject, which
 * the adapter renders. reqeustDataPage appends later pages to its commentList. saveComment posts
 * the text and splices the server's echo into jsonObject locally instead of fetching again. The
 * reply target (parent id, reply user, tapped position) lives in the adapter, so saveComment
 * relies on reqeustData having created that adapter first.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.adapter.shop.tab2.CommentDetailAdapter;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CommentDetailActivity extends BaseActivity {

	private XListView mxlistview;
	/**
	 * Latest detail payload: a "recommend" object carrying "total", and a "commentList" array
	 * whose entries each hold their own "replyList".
	 */
	private JSONObject jsonObject;
	private CommentDetailAdapter adapter;
	private TextView pub;
	private EditText editText;
	/**
	 * Product id taken from the intent extra "reid"; it is sent as productId with every request.
	 */
	private String reid;
	/**
	 * Number of the last page loaded; a full reload sets it back to 1.
	 */
	private int pageId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentdetail);
		mxlistview = (XListView) findViewById(R.id.mxlistview);

		pub = (TextView) findViewById(R.id.pub);
		editText = (EditText) findViewById(R.id.editText);

		// Load-more stays off until the first response arrives and reqeustData turns it on, so
		// paging cannot start before jsonObject exists.
		mxlistview.setPullLoadEnable(false);
		mxlistview.setPullRefreshEnable(true);
		mxlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				reqeustData();
			}

			@Override
			public void onLoadMore() {
				reqeustDataPage();
			}
		});

		// Must be read before the first reqeustData call, because that request sends it as
		// productId.
		reid = getIntent().getStringExtra("reid");
		reqeustData();

		pub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posting needs a login; otherwise the user is sent to LoginActivity and nothing
				// is sent.
				if (!UserInfoUtils.isLogin(getApplicationContext())) {
					HelpUtils.gotoActivity(CommentDetailActivity.this, LoginActivity.class);
				} else {
					if (StringUtils.isEmpty(editText.getText().toString())) {
						CustomerToast.showToast(getApplicationContext(), "请输入评论内容");
					} else {
						// saveComment reads the field's text while building the request, so the
						// field is cleared only after the call.
						saveComment();
						editText.setText("");
						GlobalUtil.hideKeyboard(getApplicationContext(), editText);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so a first start sends one request from onCreate and another
		// from here, and coming back from LoginActivity refreshes the thread.
		reqeustData();
	}

	// 保存评论
	public void saveComment() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("content", editText.getText().toString());
		String userId = UserInfoUtils.getUserId(getApplicationContext());
		hashmap.put("merchantId", userId);
		hashmap.put("productId", reid);
		hashmap.put("commentType", 0);
		hashmap.put("personType", 0);
		// Empty parent id and reply user make a top-level comment; the adapter fills them in when
		// a comment is tapped for a reply.
		hashmap.put("parentId", adapter.getParentId());
		hashmap.put("replyUser", adapter.getReplyUser());

		String url = "http://203.0.113.10/shop/customer/comment/app/saveComment.shtml";
		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (!success) {
					return;
				}
				JSONObject json = JSONArray.parseObject(strResponse);
				JSONObject userinfo = UserInfoUtils.getUserInfoJson(getApplicationContext());
				json.put("headimgurl", userinfo.getString("headimgurl"));
				json.put("nickname", userinfo.getString("nickname"));

				// Bumps the shown total locally, e.g. 12 becomes 13, rather than fetching the
				// detail again.
				int total = jsonObject.getJSONObject("recommend").getIntValue("total");
				jsonObject.getJSONObject("recommend").put("total", total + 1);

				// A non-empty replyUser in the echo marks a reply. It is added to the tapped
				// comment's replyList, with the click position minus one used as the commentList
				// index (position 3 maps to index 2).
				if (StringUtils.isNotEmpty(json.getString("replyUser"))) {
					json.put("replyname", adapter.getReplyName());
					jsonObject.getJSONArray("commentList").getJSONObject(adapter.getClickPosition() - 1)
							.getJSONArray("replyList").add(json);
				} else {
					// A new top-level comment gets an empty replyList and goes to the head of the
					// list, so it shows first.
					json.put("replyList", new JSONArray());
					jsonObject.getJSONArray("commentList").add(0, json);
				}
				// Resets the reply target so the next post is top-level again.
				editText.setHint("说点什么吧~");
				adapter.setParentId("");
				adapter.setReplyUser("");
				adapter.update(jsonObject);
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
			}

			@Override
			public void onRemoveListener() {
			}
		});
	}

	public void reqeustData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		String userId = UserInfoUtils.getUserId(getApplicationContext());

		hashmap.put("userId", userId);
		// page false asks for the first page, so no pageId is sent.
		hashmap.put("page", false);
		hashmap.put("pageSize", Globals.pageSize);
		hashmap.put("productId", reid);

		String url = "http://203.0.113.10/shop/customer/app/hotspotDetail.shtml";
		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// A full reload resets paging, so the next load-more asks for page 2.
				pageId = 1;

				jsonObject = JSONArray.parseObject(strResponse);
				// The adapter is created on the first response and reused by later reloads.
				if (adapter == null) {
					adapter = new CommentDetailAdapter(CommentDetailActivity.this, jsonObject, editText);
					mxlistview.setAdapter(adapter);
				} else {
					adapter.update(jsonObject);
				}

				mxlistview.stopRefresh();
				mxlistview.setPullLoadEnable(true);
				mxlistview.setFooterText(jsonObject.getJSONArray("commentList").size());
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mxlistview.stopRefresh();
			}

			@Override
			public void onRemoveListener() {
				mxlistview.stopRefresh();
			}
		});
	}

	public void reqeustDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		String userId = UserInfoUtils.getUserId(getApplicationContext());
		hashmap.put("userId", userId);
		hashmap.put("pageSize", Globals.pageSize);
		// The pre-increment sends the next page number; onErrorResponese undoes it so a retry asks
		// for the same page.
		hashmap.put("pageId", ++pageId);
		hashmap.put("page", true);
		hashmap.put("productId", reid);

		String url = "http://203.0.113.10/shop/customer/app/hotspotDetail.shtml";

		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				JSONObject jsonObj = JSONObject.parseObject(strResponse);
				// Appends the new page to the cached list so the adapter sees every page loaded so
				// far, e.g. 10 plus 10 gives 20 entries.
				jsonObject.getJSONArray("commentList").addAll(jsonObj.getJSONArray("commentList"));
				adapter.update(jsonObject);

				mxlistview.stopLoadMore();
				// The footer gets this page's size only, not the running total.
				mxlistview.setFooterText(jsonObj.getJSONArray("commentList").size());
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				pageId--;
				mxlistview.stopLoadMore();
			}

			@Override
			public void onRemoveListener() {
				mxlistview.stopLoadMore();
			}
		});
	}

}
