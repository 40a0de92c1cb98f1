/*
 * Lets the buyer write a first review or a follow-up review for the items of one order. The order
 * JSON arrives as the jsonObj extra, and its commentstate and dcommentstate pick the button label
 * and decide whether the item list and submit handler are set up at all. EvaluationAdapter builds
 * the review rows and the request payload. getPhoto and onActivityResult carry picked images back
 * to the row at the stored position, and sendEvaRequest posts the payload and closes the screen on
 * success.
 */
package com.elrenia.shop.activity.shop.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.order.EvaluationAdapter;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListView;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 评价页面
 * 
 */
public class EvaluationActivity extends BaseActivity {

	JSONObject jsonObj;
	TextView evalucation_id;
	private EvaluationAdapter adapter;

	TextView miaoshuScroe;
	TextView zhiliangScroe;
	TextView priceScroe;

	XListView mXlistView;
	RadioGroup eva_group;
	ForListView mListview;
	TextView eva_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		String jsonStr = getIntent().getExtras().getString("jsonObj");

		jsonObj = JSONObject.parseObject(jsonStr);
		mXlistView = (XListView) findViewById(R.id.eva_xlistview);
		eva_submit = (TextView) findViewById(R.id.eva_submit);

		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(false);
		JSONArray jsonAry = jsonObj.getJSONArray("orderdetail");
		int commentState = jsonObj.getIntValue("commentstate");
		final int dcommentState = jsonObj.getIntValue("dcommentstate");

		// Only two state pairs go on to build the list: commentstate 0 with dcommentstate 0 (first
		// review), and a nonzero commentstate with dcommentstate 1 (follow-up). Every other pair
		// returns early with only the label set, so adapter stays null and the button gets no
		// click handler. For example, commentstate 1 with dcommentstate 2 shows 交易完成.
		if (commentState == 0) {
			if (dcommentState == 0) {
				eva_submit.setText("评价订单");
			} else {
				eva_submit.setText("交易完成");
				return;
			}
		} else {

			if (dcommentState == 2) {
				eva_submit.setText("交易完成");
				return;
			} else if (dcommentState == 1) {
				eva_submit.setText("追加评论");
			} else {
				return;

			}
		}

		adapter = new EvaluationAdapter(this, jsonAry, dcommentState);
		mXlistView.setAdapter(adapter);
		eva_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dcommentState != 0 && dcommentState != 1) {
					CustomerToast.showToast(EvaluationActivity.this, "已追评，无法评论!");
				} else {
					String requestParams = adapter.getRequestParams();
					sendEvaRequest(requestParams);
					System.out.println(requestParams);
				}
			}
		});

	}

	/**
	 * 发送评价请求
	 * 
	 * @param strParams
	 */
	private void sendEvaRequest(String strParams) {

		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appAccess", "1");
		params.put("params", strParams);
		// The params stay set on the utility until they are cleared, so each of the three
		// callbacks below calls setParams(false, null) to keep them off later requests.
		utils.setParams(true, params);
		utils.sendQequest("http://203.0.113.10/shop/customer/comment/app/saveComments.shtml",
				"http://203.0.113.10/shop/customer/comment/app/saveComments.shtml", null,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onRemoveListener() {
						utils.setParams(false, null);
					}

					@Override
					public void onResultResponese(String strResponse,
                                                  boolean isSuccess) {
						utils.setParams(false, null); // 评价的默认参数只用于这一次请求
						if (isSuccess) {
							CustomerToast
									.showToast(EvaluationActivity.this, "评价成功!");
							if (strResponse != null) {
								System.out.println(strResponse);
							}
							// Finishing only on success keeps the typed reviews on screen, so a
							// failed submit can be retried.
							finish();
						} else {
							CustomerToast
									.showToast(EvaluationActivity.this, "评价失败!");
						}

					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						utils.setParams(false, null);
					}
				});

	}

	/**
	 * Row index that last asked for photos; onActivityResult uses it to send the picked list back
	 * to that row.
	 */
	public int position;

	public void getPhoto(int position) {
		this.position = position;
		int selectedMode = 1;
		Intent intent = new Intent(EvaluationActivity.this,
				MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		// At most three images can be picked at a time; the chosen paths come back in the
		// select_result extra.
		intent.putExtra("max_select_count", 3);
		intent.putExtra("select_count_mode",
				selectedMode);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private static final int REQUEST_IMAGE = 2;
	private ImageView photoImg;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
			List<String> poImgList = data
					.getStringArrayListExtra("select_result");
			adapter.setPhotoList(position, poImgList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
