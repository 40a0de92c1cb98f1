/*
 * A form for entering one item into a replacement activity, with up to 9 photos. The activity id,
 * name and time come from the intent when no "jsonObj" extra is given. Buy date and newness are
 * picked from bottom wheel dialogs. Photos are chosen through MultiImageSelectorActivity: the
 * result replaces mSelectPath and is copied into dataList, the list the grid adapter was built
 * with. save() checks each required field in turn, encodes every picture and posts the whole form.
 * It closes the screen only when the post reports success.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter.CameraClickListener;
import com.elrenia.shop.utils.BitmapUtils;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;
import com.elrenia.shop.view.wheel.NewtimeDialog;
import com.elrenia.shop.view.wheel.OneOptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReplacementEditActivity extends BaseActivity {
	private TextView newness;// 新旧程度

	private String activityId;// 所属活动id

	private TextView buyTime;// 购买时间
	private EditText name, type, description, requirements;
	/**
	 * Upper limit on the photos that can be picked, passed to the selector as max_select_count.
	 */
	int imgaeColumn = 9;
	private TextView save, title, activityName, activitytime;
	private GridView myGrid;
	private ShowGoodsAdapter adapter;
	/**
	 * The same list object is handed to ShowGoodsAdapter. Code below clears and refills it in
	 * place rather than assigning a new list, so the adapter's notifyDataSetChanged sees the
	 * change.
	 */
	private List<String> dataList;
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Stays null until the selector first returns. It is also sent back as default_list, so
	 * earlier choices open already selected.
	 */
	private ArrayList<String> mSelectPath;
	private OneOptionDialog newnessdialog;
	private NewtimeDialog datedialog;

	private JSONObject jsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_edit);
		myGrid = (GridView) findViewById(R.id.show_goods_imggrid);
		title = (TextView) this.findViewById(R.id.title);
		activityName = (TextView) this.findViewById(R.id.activityName);
		activitytime = (TextView) this.findViewById(R.id.activitytime);
		buyTime = (TextView) this.findViewById(R.id.buyTime);
		buyTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		newness = (TextView) this.findViewById(R.id.newness);
		newness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewnessDialog();
			}
		});
		name = (EditText) this.findViewById(R.id.name);
		type = (EditText) this.findViewById(R.id.type);
		description = (EditText) this.findViewById(R.id.description);
		requirements = (EditText) this.findViewById(R.id.requirements);
		save = (TextView) this.findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		dataList = new ArrayList<String>();
		adapter = new ShowGoodsAdapter(this, dataList, new CameraClickListener() {

			@Override
			public void onCameraClickListener() {
				send();
			}

			@Override
			public void onDeleteClickListener(ShowGoodsAdapter goodsAdapter,String url) {
				// A delete only takes effect for a url that is in mSelectPath. dataList is then
				// rebuilt from mSelectPath so the grid and the preselection stay equal, and the
				// removed photo is no longer preselected next time.
				if(mSelectPath!=null&&mSelectPath.contains(url)){
					mSelectPath.remove(url);
					dataList.clear();
					for (String str : mSelectPath) {
						dataList.add(str);
					}
					goodsAdapter.notifyDataSetChanged();
				}
			}
		});
		
		jsonObj = JSONObject.parseObject(getIntent().getStringExtra(
				"jsonObj"));
		// Only when no jsonObj extra is passed are activityId and the two header texts read from
		// the intent. With a jsonObj extra, activityId stays null.
		if(jsonObj==null){
			activityId = this.getIntent().getStringExtra("activityId");
			activityName.setText(this.getIntent().getStringExtra("activityName"));
			activitytime.setText(this.getIntent().getStringExtra("activitytime"));
		}
		
		myGrid.setAdapter(adapter);

	}

	private void showNewnessDialog() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Builds nine labels and maps each to its digit. For example, i = 3 puts "3成新" in items[2]
		// and maps it to "3". The label is what is shown, and the digit is what save() sends.
		String[] items = new String[9];
		for (int i = 1; i < 10; i++) {
			hashMap.put(i + "成新", i + "");
			items[i - 1] = i + "成新";
		}
		newnessdialog = new OneOptionDialog(this, true, items, hashMap);
		newnessdialog.getWindow().setGravity(Gravity.BOTTOM);
		newnessdialog.show();
		newnessdialog.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		newnessdialog.setCanceledOnTouchOutside(true);

		// 初始化选中项
		if (StringUtils.isNotEmpty(newness.getText().toString())) {
			// Reopening the dialog starts the wheel on the label chosen before, if any.
			newnessdialog.setCurrItem(newness.getText().toString());
		}
		View title = newnessdialog.getWheelTitle();
		View submit = title.findViewById(R.id.btn_submit);
		View cancle = title.findViewById(R.id.btn_cancle);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text keeps the label and the tag keeps the mapped digit, and save() reads
				// the tag. Both are written only here, so the tag is non-null exactly when the
				// text is non-empty.
				newness.setText(newnessdialog.getKey());
				newness.setTag(newnessdialog.getValue());
				newnessdialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newnessdialog.dismiss();
			}
		});
	}

	private void showDateDialog() {
		datedialog = new NewtimeDialog(this, true);
		datedialog.getWindow().setGravity(Gravity.BOTTOM);
		datedialog.show();
		datedialog.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		datedialog.setCanceledOnTouchOutside(true);

		// 初始化时间
		View title = datedialog.getWheelTitle();

		String str = buyTime.getText().toString();
		if (str != null && !str.equals("")) {
			// The current text has the form year-month-day written by the submit handler below, so
			// splitting on "-" gives the parts used to preset the wheel.
			String[] dateAry = str.split("-");
			datedialog.setDateAry(dateAry);
		}

		View submit = title.findViewById(R.id.btn_submit);
		View cancle = title.findViewById(R.id.btn_cancle);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] str = datedialog.getDateAry();
				String datestr = str[0] + "-" + str[1] + "-" + str[2];
				// The chosen day gets the current time of day appended, so today compares as now
				// rather than as midnight. A positive interval shows the toast and keeps the
				// dialog open, and anything else stores the date and closes it.
				if (DateTimeUtil
						.getTimeInterval(
								DateTimeUtil.getNowDateTime(),
								datestr + " " + DateTimeUtil.getNowTime(),
								"yyyy-MM-dd HH:mm:ss") > 0) {
					CustomerToast.showToast(getApplicationContext(), "购买时间不能大于当前时间");
				} else {
					buyTime.setText(datestr);
					datedialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				datedialog.dismiss();
			}
		});
	}

	/**
	 * 相册回调
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// Only a successful result for REQUEST_IMAGE (2) is handled. The selector's list
				// replaces any earlier selection as a whole rather than being added to it. A null
				// list leaves both lists as they were.
				mSelectPath = data
						.getStringArrayListExtra("select_result");

				if (mSelectPath == null) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				dataList.clear();
				for (String str : mSelectPath) {
					dataList.add(str);
				}
				adapter.notifyDataSetChanged();
				System.out.println(sb.toString());
			}
		}
	}

	public void send() {
		Intent intent = new Intent(ReplacementEditActivity.this,
				MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count",
				imgaeColumn);
		// 设置模式 (支持 single 或者 multi)
		intent.putExtra("select_count_mode",
				1);
		// 默认选择
		if (mSelectPath != null && mSelectPath.size() > 0) {
			// Passing the previous paths makes the selector return the full wanted set, which is
			// why onActivityResult can replace rather than merge.
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	public void save() {

		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());

		// The progress dialog is enabled before validation, while the request itself is only sent
		// after every check passes.
		utils.setDialogEnable(true, this);

		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		hashmap.put("userName", UserInfoUtils.getUserInfoJson(
				getApplicationContext()).getString("username"));

		// 物品名称
		if (StringUtils.isEmpty(name.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请输入物品名称");
			return;
		} else {
			hashmap.put("name", name.getText().toString());
		}
		// 物品类型
		if (StringUtils.isEmpty(type.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请输入物品类型");
			return;
		} else {
			hashmap.put("type", type.getText().toString());
		}
		// 物品描述
		if (StringUtils.isEmpty(description.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请输入物品描述");
			return;
		} else {
			hashmap.put("description", description.getText().toString());
		}
		//上传图片
		if(dataList.size()==0){
			CustomerToast.showToast(getApplicationContext(), "请上传物品图片");
			return;
		}else{
			JSONArray imgUrls = new JSONArray();
			for (int i = 0; i < dataList.size(); i++) {
				// A picture that fails to encode is skipped, as the other uploads do.
				try {
					imgUrls.add(BitmapUtils.bitmap64(dataList.get(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hashmap.put("imgUrls", imgUrls);
		}
		//请选择购买时间
		if (StringUtils.isEmpty(buyTime.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请选择购买时间");
			return;
		} else {
			hashmap.put("buyTime", buyTime.getText().toString());
		}
		//请选择新旧程度
		if (StringUtils.isEmpty(newness.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请选择新旧程度");
			return;
		} else {
			// The stored digit is sent, not the label shown in the field.
			hashmap.put("newness", newness.getTag().toString());
		}
		//请输入置换要求
		if (StringUtils.isEmpty(requirements.getText().toString())) {
			CustomerToast.showToast(getApplicationContext(), "请输入置换要求");
			return;
		} else {
			hashmap.put("requirements", requirements.getText().toString());
		}
		hashmap.put("activityId", activityId);

		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementItem/save.shtml", "", hashmap,
				new ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						// Only a success result closes the form. The error callback is empty, so
						// the form stays open with no message in that case.
						if (success) {
							CustomerToast.showToast(getApplicationContext(),
									"上传成功");
							finish();
						}else{
							CustomerToast.showToast(getApplicationContext(),
									"上传失败");
						}
					}

					@Override
					public void onRemoveListener() {
					}

					@Override
					public void onErrorResponese(ErrorCode error) {
					}
				});
	}
}
