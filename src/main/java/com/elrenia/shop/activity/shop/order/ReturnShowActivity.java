/*
 * Collects an after-sales request for one order item, using the type, orderDetailId and price
 * passed in the launching intent; a type of "1" labels the form as a return (退货) and any other
 * value labels it as a refund (退款). The user picks a reason from a bottom ReasonDialog, writes a
 * description and attaches photos chosen in MultiImageSelectorActivity. mPicList holds the photo
 * paths shown by the ShowGoodsAdapter grid. On submit, reqeustData sends the form fields plus the
 * Base64-encoded photos, and the activity finishes once a result callback arrives.
 */
package com.elrenia.shop.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter.CameraClickListener;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.popupDialog.ConfirmRelDialog.DialogCallback;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.BitmapUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;
import com.elrenia.shop.view.wheel.ReasonDialog;
import com.elrenia.shop.view.wheel.ReasonDialog.CheckBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 售后申请页面
 */
public class ReturnShowActivity extends BaseActivity {
	/**
	 * Request code passed to startActivityForResult in getPhoto and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnshow);
		// The extras must exist and carry "type". Bundle.getString returns null for a missing key,
		// and type.equals below would then throw a NullPointerException.
		type = getIntent().getExtras().getString("type");
		orderDetailId = getIntent().getExtras().getString("orderDetailId");
		price = getIntent().getExtras().getString("price");
		title = (TextView) findViewById(R.id.title);
		return_title_first = (TextView) findViewById(R.id.return_title_first);
		return_title_second = (TextView) findViewById(R.id.return_title_second);
		return_title_third = (TextView) findViewById(R.id.return_title_third);
		edit_first = (EditText) findViewById(R.id.edit_first);
		edit_second = (EditText) findViewById(R.id.edit_second);
		edit_third = (EditText) findViewById(R.id.edit_third);
		gridview = (ForListGridView) findViewById(R.id.return_imggrid);
		returnsubmit = (TextView) findViewById(R.id.return_submit);
		if (type.equals("1")) {
			title.setText("退货");
			return_title_first.setText("退货原因");
			return_title_second.setText("退货金额");
			return_title_third.setText("退货说明");
			edit_first.setHint("请选择退货原因");
			edit_second.setHint("");
		} else {
			title.setText("退款");
			return_title_first.setText("退款原因");
			return_title_second.setText("退款金额");
			return_title_third.setText("退款说明");
			edit_first.setHint("请选择退款原因");
			edit_second.setHint("");
		}
		// The amount field is only shown prefilled; reqeustData sends the raw price extra, not
		// this field's text.
		edit_second.setText(BigDecimalCompute.priceDoubleString(price) + "");
		// The delete callback removes a path only after the user confirms in ConfirmRelDialog,
		// then redraws the grid. The camera tile opens the picker through getPhoto.
		adapter = new ShowGoodsAdapter(this, mPicList, new CameraClickListener() {

			@Override
			public void onDeleteClickListener(final ShowGoodsAdapter goodsAdapter, final String url) {
				ConfirmRelDialog dialog = new ConfirmRelDialog(ReturnShowActivity.this);
				dialog.showDialog("确定删除该照片吗?", new DialogCallback() {

					@Override
					public void onPositiveClick() {
						// Removes the first entry equal to url. Because getBase64Params reads
						// mPicList, a deleted photo is no longer uploaded.
						mPicList.remove(url);
						goodsAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onCameraClickListener() {
				getPhoto();
			}
		});
		gridview.setAdapter(adapter);
		edit_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReasonDialog dialg = new ReasonDialog(ReturnShowActivity.this);
				dialg.getWindow().setGravity(Gravity.BOTTOM);
				dialg.show();
				// The window is sized after show() to the full screen width and to the height of
				// its content, and it stays anchored to the bottom.
				dialg.getWindow().setLayout(UnitTools.getScreenWidth(ReturnShowActivity.this.getApplicationContext()),
						LayoutParams.WRAP_CONTENT);
				dialg.setCanceledOnTouchOutside(true);
				dialg.setCheckBack(new CheckBack() {

					@Override
					public void checkBack(int position, String value) {
						// The chosen index is kept as the view's tag and is sent as causeId; the
						// text is the visible reason.
						edit_first.setTag(position);
						edit_first.setText(value);
					}
				});
			}
		});
		returnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: reason, then description. The amount and the photos are not
				// checked, so a request with no photos is sent with an empty credentials array.
				if (edit_first.getText().toString().trim().equals("")) {
					CustomerToast.showToast(ReturnShowActivity.this, "请选择原因!");
				} else if (edit_third.getText().toString().trim().equals("")) {
					CustomerToast.showToast(ReturnShowActivity.this, "请填写描述信息!");
				} else {
					reqeustData();
				}
			}
		});
	}

	String type = "0";
	String orderDetailId = "";
	String price = "";
	TextView title, return_title_first, return_title_second, return_title_third;
	EditText edit_first, edit_second, edit_third;
	ForListGridView gridview;
	TextView returnsubmit;
	/**
	 * Sends the request fields in one map: causeId is the Integer tag set by the reason dialog,
	 * and refundType repeats the intent's type.
	 */
	protected void reqeustData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderDetailId", orderDetailId);
		params.put("refundamount", price);
		params.put("causeId", edit_first.getTag());

		params.put("cause", edit_third.getText());
		params.put("refundInstructions", edit_first.getText());
		// Photos are encoded here, on the calling thread, at submit time.
		params.put("credentials", getBase64Params());
		params.put("refundType", type);
		// Any result shows a success or failure toast and then closes the screen. onErrorResponese
		// does nothing, so on that path the form stays open.
		utils.sendQequest("http://203.0.113.1/shop/customer/app/returnProduct.shtml",
				"http://203.0.113.1/shop/customer/app/returnProduct.shtml", params, new ResponeseListener() {

					@Override
					public void onRemoveListener() {
					}

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						if (success) {
							CustomerToast.showToast(ReturnShowActivity.this, "操作成功！");
						} else {
							CustomerToast.showToast(ReturnShowActivity.this, "操作失败！");
						}
						finish();
					}

					@Override
					public void onErrorResponese(ErrorCode error) {
					}
				});
	}

	/**
	 * Encodes each non-blank path with BitmapUtils.bitmap64. A path whose encoding throws is
	 * skipped and its stack trace is printed, so the array can be shorter than mPicList. For
	 * example, three paths with one failure give two entries, and an empty list gives an empty
	 * array.
	 */
	public JSONArray getBase64Params() {
		JSONArray arry = new JSONArray();
		for (int j = 0; j < mPicList.size(); j++) {
			try {
				String url = mPicList.get(j);
				if (url != null && !url.trim().equals("")) {
					String ecode = BitmapUtils.bitmap64(url);
					arry.add(ecode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return arry;
	}

	private ShowGoodsAdapter adapter;

	public void getPhoto() {
		// The picker shows a camera entry, allows at most three images and uses selection mode 1.
		final int MAX_IMAGE_COUNT = 3;
		int selectedMode = 1;
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", MAX_IMAGE_COUNT);
		intent.putExtra("select_count_mode", selectedMode);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	private List<String> mPicList = new ArrayList<String>();
	public int position;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// The old list is emptied, then mPicList is pointed at the picker's result list and
			// handed to the adapter. A new pick therefore replaces the earlier photos instead of
			// adding to them.
			mPicList.clear();
			mPicList = (List<String>) data.getStringArrayListExtra("select_result");
			adapter.updateData(mPicList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
