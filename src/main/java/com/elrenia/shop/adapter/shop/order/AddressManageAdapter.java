/*
 * Binds a JSON array of shipping addresses to list rows, each showing the name and mobile, the
 * joined address, and a checked or unchecked default marker. Each row wires four actions. Tapping
 * the row saves a default address locally and, when returnFlag is set, hands the address back to
 * the calling activity. Tapping the marker sends a set-default request. The edit icon opens the
 * edit screen, and the delete icon confirms and then sends a delete request. Successful requests
 * report to the UpdateCallbackListener, and the owner is expected to reload and pass new data to
 * update.
 */
package com.elrenia.shop.adapter.shop.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.AddressEditActivity;
import com.elrenia.shop.popupDialog.dialog.ConfirmDialogPup;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

import java.util.HashMap;

/**
 * 收货地址的适配器
 */
public class AddressManageAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, because the click handlers and requests cast it to start activities,
	 * set results, show dialogs and finish.
	 */
	private Context context;
	private JSONArray jsonArr;
	/**
	 * When true, a row tap returns that address to the caller and closes the screen. When false, a
	 * tap only records a default address.
	 */
	boolean returnFlag = false;// 判断是否需要返回当前收货地址

	public AddressManageAdapter(Context context, JSONArray jsonArr, boolean returnFlag) {
		this.context = context;
		this.jsonArr = jsonArr;
		this.returnFlag = returnFlag;
	}

	/**
	 * Replaces the array reference and redraws. A null array gives an empty list, because getCount
	 * treats null as zero.
	 */
	public void update(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the JSON object, so callers that need the data must
		// read jsonArr.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_address_manage, null);

			hodler = new ViewHodler();
			hodler.address_name = (TextView) convertView.findViewById(R.id.address_name);
			hodler.address_detial = (TextView) convertView.findViewById(R.id.address_detial);
			hodler.checkBox = (TextView) convertView.findViewById(R.id.checkBox);
			hodler.edit = (ImageView) convertView.findViewById(R.id.edit);
			hodler.delete = (ImageView) convertView.findViewById(R.id.delete);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// Kept final so the anonymous listeners below capture this row's object and id.
		final JSONObject obj = jsonArr.getJSONObject(position);
		final String id = obj.getString("id");

		// Missing fields become empty strings, so "null" is never shown. For example, fullname
		// "Li" with no mobile displays "Li  ".
		String fullName = obj.getString("fullname") == null ? "" : obj.getString("fullname");
		String mobile = obj.getString("mobile") == null ? "" : obj.getString("mobile");
		hodler.address_name.setText(fullName + "  " + mobile);
		
		String province = obj.getString("province") == null ? "" : obj.getString("province");
		String city = obj.getString("city") == null ? "" : obj.getString("city");
		String county = obj.getString("county") == null ? "" : obj.getString("county");
		String addre = obj.getString("address") == null ? "" : obj.getString("address");

		// The parts are joined without separators: province "A", city "B", no county and address
		// "C" give "ABC".
		final String addressInfo = province + city + county + addre;

		hodler.address_detial.setText(addressInfo);

		final int isDefault = obj.getIntValue("isDefault");
		// The listener is reattached below with this row's id, so a recycled view never acts on
		// its previous row.
		hodler.checkBox.setOnClickListener(null);
		// Only the value 1 shows the checked drawable. A missing field reads as 0 through
		// getIntValue and shows unchecked.
		if (isDefault == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.cart_checkbox_true);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
			// or the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			hodler.checkBox.setCompoundDrawables(drawable, null, null, null);

		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.cart_checkbox_false);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			hodler.checkBox.setCompoundDrawables(drawable, null, null, null);

		}
		final String fullNameCopy = fullName;
		final String mobileCopy = mobile;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断如果默认收货地址需要保存起来
				if (isDefault == 1) {
					UserInfoUtils.saveDefaultAddress(context, addressInfo, fullNameCopy, mobileCopy);
				}

				// The result carries the whole address as a JSON string under the key
				// "AddressObj".
				if (returnFlag) {
					Intent intent = new Intent();
					intent.putExtra("AddressObj", obj.toJSONString());
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			}
		});

		hodler.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeStatus(id, obj);
			}
		});

		hodler.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// isAdd false marks an edit, not a new address. The result returns to the activity
				// under request code 101, not to this adapter.
				intent.putExtra("isAdd", false);
				intent.putExtra("editObj", obj.toJSONString());// 需要修改的对象
				intent.setClass(context, AddressEditActivity.class);
				((Activity) context).startActivityForResult(intent, 101);
			}
		});

		hodler.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The delete request is sent only after the positive button is pressed.
				ConfirmDialogPup dialog = new ConfirmDialogPup((Activity) context);
				dialog.showDialog("确定要删除该地址吗?");
				dialog.setOnPositiveClickListener(new ConfirmDialogPup.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						deleteAddress(id);
					}
				});
			}
		});

		return convertView;
	}

	class ViewHodler {

		TextView address_name;
		TextView address_detial;
		TextView checkBox;// 锁定是否为默认收货地址
		ImageView edit;
		ImageView delete;
	}

	/**
	 * Sends the address id to the set-default endpoint. On success it rebuilds the address string
	 * the same way getView does, stores it as the local default, shows a toast and notifies the
	 * listener. onErrorResponese does nothing, so transport errors show no message.
	 */
	protected void changeStatus(String id, final JSONObject obj) {
		WebserviceUtil wertil = WebserviceUtil.getInstance(context);
		wertil.setDialogEnable(true, (Activity) context);

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("id", id);
		String url = "http://203.0.113.10/shop/customer/app/address/setDefault.shtml";

		wertil.sendQequest(url, url, params, new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (success) {
					String province = obj.getString("province") == null ? "" : obj.getString("province");
					String city = obj.getString("city") == null ? "" : obj.getString("city");
					String county = obj.getString("county") == null ? "" : obj.getString("county");
					String addre = obj.getString("address") == null ? "" : obj.getString("address");

					String shipAddr = province + city + county + addre;
					String fullName = obj.getString("fullname") == null ? "" : obj.getString("fullname");
					String mobile = obj.getString("mobile") == null ? "" : obj.getString("mobile");

					UserInfoUtils.saveDefaultAddress(context, shipAddr, fullName, mobile);

					CustomerToast.showToast(context, "设置成功");
					if (updateCallbackListener != null) {
						updateCallbackListener.statusUpdateCallback();
					}

				} else {
					CustomerToast.showToast(context, "设置失败");
				}
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode code) {
			}

			@Override
			public void onRemoveListener() {
			}
		});
	}

	/**
	 * Follows the same request pattern as changeStatus. On success jsonArr is not changed here, so
	 * the deleted row stays visible until the owner calls update.
	 */
	private void deleteAddress(String id) {
		WebserviceUtil wertil = WebserviceUtil.getInstance(context);
		wertil.setDialogEnable(true, (Activity) context);

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("id", id);
		String url = "http://203.0.113.10/shop/customer/app/address/delete.shtml";

		wertil.sendQequest(url, url, params, new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (success) {
					CustomerToast.showToast(context, "删除成功");
					if (updateCallbackListener != null) {
						updateCallbackListener.statusUpdateCallback();
					}

				} else {
					CustomerToast.showToast(context, "删除失败");
				}
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode code) {
			}

			@Override
			public void onRemoveListener() {
			}
		});
	}

	/**
	 * Null until setUpdateCallbackListener is called, and both request callbacks check for null
	 * before using it.
	 */
	UpdateCallbackListener updateCallbackListener;

	public interface UpdateCallbackListener {
		public void statusUpdateCallback();
	}

	public void setUpdateCallbackListener(UpdateCallbackListener listener) {
		this.updateCallbackListener = listener;
	}

}
