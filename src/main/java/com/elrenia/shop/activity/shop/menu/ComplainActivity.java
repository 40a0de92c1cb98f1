/*
 * Collects a feedback form and posts it to the shop server. The form has a feedback type picked
 * from a dialog list, free text and an optional phone number. The type labels are fixed in
 * initData. Tapping the type row opens a dialog whose list shows a checked drawable at
 * currentPosition, and a tap on an item goes through mHandler to update the label and dismiss the
 * dialog. On submit, the selected index is sent as feedbackType together with the text and
 * creation time, plus the user id, nickname and phone when present.
 */
package com.elrenia.shop.activity.shop.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComplainActivity extends BaseActivity {
	/**
	 * The six type labels; a label's index is the feedbackType value sent.
	 */
	private ArrayList<String> mDataList;
	/**
	 * The open type dialog; set to null once it is dismissed after a choice.
	 */
	private Dialog mDialog;
	EditText editData;
	EditText editPhone;
	TextView complain_complaintxt;
	ComplainAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		initView();
		// 初始化反馈类型
		initData();
	}

	private void initView() {
		complain_complaintxt = (TextView) findViewById(R.id.complain_complaintxt);
		editData = (EditText) findViewById(R.id.complain_editData);
		editPhone = (EditText) findViewById(R.id.complain_editphone);
	}

	private void initData() {
		mDataList = new ArrayList<String>();
		mDataList.add("功能意见");
		mDataList.add("页面意见");
		mDataList.add("您的新需求");
		mDataList.add("操作意见");
		mDataList.add("流量问题");
		mDataList.add("其他");
	}

	/**
	 * Dispatches on view id: the submit button or the type row. Both paths hide the keyboard
	 * first.
	 */
	public void clickView(View view) {
		switch (view.getId()) {
		case R.id.complain_right: // 意见反馈提交
			hideSoftInput(editData);
			submitComplain();
			break;
		case R.id.complain_item: // 点击dialog布局
			showMDialog();
			break;
		default:
			break;
		}
	}

	private void showMDialog() {
		hideSoftInput(editData);
		View view = View.inflate(getApplicationContext(), R.layout.dialog_complain, null);
		ListView complain_list = (ListView) view.findViewById(R.id.complain_list);
		// A new adapter and dialog are built on each open, so the check mark reflects the current
		// currentPosition.
		adapter = new ComplainAdapter(mDataList);
		complain_list.setAdapter(adapter);
		mDialog = new AlertDialog.Builder(this,R.style.MyConplainDialogStyle).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setTitle("反馈类型:");
	
		mDialog.show();
		mDialog.setContentView(view);
		complain_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tapped index, redraws the check marks and hands the label to
				// mHandler, which shows it and dismisses the dialog.
				String str = mDataList.get(position);
				currentPosition = position;
				adapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = str;
				mHandler.sendMessage(msg);
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String text = msg.obj.toString();
				complain_complaintxt.setText(text);
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		};
	};
	/**
	 * Index of the chosen type. It starts at 0, the first label, and submitComplain sends it even
	 * if the dialog was never opened.
	 */
	int currentPosition = 0;

	private class ComplainAdapter extends BaseAdapter {
		List<String> mDataList;

		public ComplainAdapter(List<String> mDataList) {
			this.mDataList = mDataList;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so an adapter built without data shows no rows.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the label.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(getApplicationContext(), convertView, parent,
					R.layout.adapter_complain, position);
			TextView txt = (TextView) holder.getView(R.id.complain_adapter_itemtxt);
			String str = mDataList.get(position);
			// Only the row at currentPosition gets the checked drawable. setBounds is needed
			// because setCompoundDrawables draws with the drawable's existing bounds.
			if (currentPosition == position) {
				Drawable drawable = getResources().getDrawable(R.drawable.cart_checkbox_true);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txt.setCompoundDrawables(null, null, drawable, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.cart_checkbox_false);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txt.setCompoundDrawables(null, null, drawable, null);
			}
			txt.setText(str);
			return holder.getConvertView();
		}

	}

	/**
	 * 提交意见反馈信息
	 */
	private void submitComplain() {
		// Only an exactly empty string is refused; the text is not trimmed, so spaces count as
		// content.
		String data = editData.getText().toString();
		if (data.equals("")) {
			CustomerToast.showToast(this, "反馈意见不能为空!");
		} else {
			WebserviceUtil utils = WebserviceUtil.getInstance(this);
			utils.setDialogEnable(false, this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			String uid = UserInfoUtils.getUserId(getApplicationContext());
			// User id and nickname are added only when a stored user id exists, so anonymous
			// feedback omits both.
			if (!uid.equals("")) {
				params.put("userId", uid);
				String nickname =UserInfoUtils.getUserValueByKey(getApplicationContext(),"nickname");
				params.put("userName", nickname);
			}
			String phoneNum = editPhone.getText().toString();
			// The phone number is optional and left out when blank.
			if (!phoneNum.equals("")) {
				params.put("tel", phoneNum);
			}
			params.put("feedbackType", currentPosition);
			params.put("content", data);
			String createtime = DateTimeUtil.getNowDateTime();
			params.put("createTime", createtime);
			params.put("os", 1);
			// The request dialog is switched off while the parameters are built and on again just
			// before sending.
			utils.setDialogEnable(true, this);
			// Only bResult chooses the toast; errors reported through onErrorResponese show
			// nothing.
			utils.sendQequest("http://203.0.113.10/shop/customer/app/saveFeedBack.shtml",
					"http://203.0.113.10/shop/customer/app/saveFeedBack.shtml", params,
					new WebserviceUtil.ResponeseListener() {
						@Override
						public void onResultResponese(String strResponse, boolean bResult) {
							if(bResult){
								CustomerToast.showToast(ComplainActivity.this, "提交成功!");
							}else{
								CustomerToast.showToast(ComplainActivity.this, "提交失败!");
							}
						}

						@Override
						public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						}

						@Override
						public void onRemoveListener() {
						}
					});
		}
	}
}
