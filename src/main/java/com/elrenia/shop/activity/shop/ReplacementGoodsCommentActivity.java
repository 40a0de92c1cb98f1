/*
 * Shows the comment thread for one replacement item, whose id comes from the launching intent, in
 * a pull-to-refresh list, and lets a logged-in user post a comment or a reply. A refresh
 * (reqeustData) replaces the shared jsonArr and resets pageId, and each load-more
 * (reqeustDataPage) appends the next page to that same array. Tapping a row sets the reply target
 * that saveComment sends. A successful post is inserted locally at the top instead of refetching,
 * unless no list has loaded yet.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.adapter.shop.ReplacementGoodsCommentAdapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ReplacementGoodsCommentActivity extends BaseActivity {

	private XListView mxlistview;
	private ReplacementGoodsCommentAdapter adapter;
	/**
	 * Number of the last page shown: reqeustData sets it to 1 and reqeustDataPage increments it
	 * before each request.
	 */
	private int pageId;
	private String itemId; // ID
	/**
	 * Rows currently in the list, shared by the refresh, paging and local-insert paths; the
	 * adapter is always updated with this same array.
	 */
	private JSONArray jsonArr;
	private TextView pub; // 发表评论
	private EditText editText;
	/**
	 * Reply target chosen by tapping a row; it stays set for later posts until another row is
	 * tapped.
	 */
	private String replyUserId;
	private String replyUserName;
	/**
	 * Text captured at send time so the locally inserted entry still has it after the input box is
	 * cleared.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_goods_comment);
		mxlistview = (XListView) findViewById(R.id.mxlistview);
		pub = (TextView) findViewById(R.id.pub);
		editText = (EditText) findViewById(R.id.editText);
		// Load-more starts off and is switched on by the first refresh response, so paging never
		// runs before jsonArr and adapter exist.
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
		mxlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击一条记录回复某人的留言

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// XListView counts its refresh header as position 0, so tapping the first
						// comment gives position 1, which is jsonArr index 0.
						replyUserId = jsonArr.getJSONObject(position - 1)
								.getString("userid");
						replyUserName = jsonArr.getJSONObject(position - 1)
								.getString("nickname");
						editText.setHint("回复" + replyUserName + "：");
					}
				});
		// Must be read before reqeustData below, because every request sends itemId.
		itemId = getIntent().getStringExtra("itemId");
		reqeustData();

		pub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发表评论
				if (!UserInfoUtils
						.isLogin(ReplacementGoodsCommentActivity.this
								.getApplicationContext())) {
					HelpUtils.gotoActivity(ReplacementGoodsCommentActivity.this, LoginActivity.class);
				} else {
					if (StringUtils.isEmpty(editText.getText().toString())) {
						CustomerToast
								.showToast(
										ReplacementGoodsCommentActivity.this
												.getApplicationContext(),
										"请输入评论内容");
					} else {
						// The click handler only gets this far for a logged-in user with non-empty
						// input; others go to login or see a toast.
						content = editText.getText().toString();
						saveComment();
						editText.setText("");
						GlobalUtil
								.hideKeyboard(
										ReplacementGoodsCommentActivity.this
												.getApplicationContext(),
										editText);
					}

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start and again on every return, so the list reloads after the user
		// comes back from login or another screen.
		reqeustData();
	}

	/**
	 * Posts the input text with the item id and the current reply target; nothing is shown to the
	 * user on failure.
	 */
	public void saveComment() {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("content", editText.getText().toString());
		hashmap.put("itemId", itemId);
		hashmap.put("replyUserId", replyUserId);
		hashmap.put("replyUserName", replyUserName);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/replacementItemComment/save.shtml", "",
				hashmap, new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						if (success) {
							// 本地插入新评论，无需重新请求列表
							JSONObject json=new JSONObject();
							// Builds an entry with the same keys the list rows use (userid,
							// nickname, replyuserid, replynickname, content, createtime), so the
							// adapter can draw it like a server row.
							json.put("userid", UserInfoUtils.getUserId(ReplacementGoodsCommentActivity.this.getApplicationContext()));
							json.put("nickname", UserInfoUtils.getUserInfoJson(ReplacementGoodsCommentActivity.this.getApplicationContext()).getString("nickname"));
							json.put("replyuserid", replyUserId);
							json.put("replynickname", replyUserName);
							json.put("content", content);
							json.put("createtime", DateTimeUtil.getNowDateTime());
							// Index 0 puts the new comment at the top; if no list has loaded yet,
							// a full refresh is done instead.
							if (jsonArr != null && adapter != null) {
								jsonArr.add(0, json);
								adapter.update(jsonArr);
							} else {
								reqeustData();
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
	 * Loads the first page without a pageId and replaces everything shown, creating the adapter on
	 * the first response and updating it afterwards.
	 */
	public void reqeustData() {

		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("itemId", itemId);
		hashmap.put("pageSize", Globals.pageSize);

		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/replacementItemComment/syncList.shtml", "",
				hashmap, new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						// Resets paging so the next load-more asks for page 2.
						pageId = 1;
						jsonArr = JSONArray.parseArray(strResponse);
						if (adapter == null) {
							adapter = new ReplacementGoodsCommentAdapter(
									ReplacementGoodsCommentActivity.this,
									jsonArr);
							mxlistview.setAdapter(adapter);
						} else {
							adapter.update(jsonArr);
						}
						mxlistview.stopRefresh();
						mxlistview.setPullLoadEnable(true);// 当有新的数据才能加载更多
						mxlistview.setFooterText(jsonArr.size());
					}

					@Override
					public void onRemoveListener() {
						mxlistview.stopRefresh();
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						mxlistview.stopRefresh();
					}
				});
	}

	public void reqeustDataPage() {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("pageSize", Globals.pageSize);
		// Pre-increment: after a refresh pageId is 1, so this request sends 2.
		hashmap.put("pageId", ++pageId);
		hashmap.put("itemId", itemId);

		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/replacementItemComment/syncList.shtml", "",
				hashmap, new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						JSONArray arr = JSONObject.parseArray(strResponse);
						// Appends to the shared array so the refreshed rows and all loaded pages
						// stay in one list in order.
						jsonArr.addAll(arr);
						adapter.update(jsonArr);
						mxlistview.stopLoadMore();
						mxlistview.setFooterText(arr.size());
					}

					@Override
					public void onRemoveListener() {
						mxlistview.stopLoadMore();
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						// Undoes the increment: a failed request for page 3 puts pageId back to 2,
						// so the next try asks for page 3 again.
						pageId--;
						mxlistview.stopLoadMore();
					}
				});
	}
}
