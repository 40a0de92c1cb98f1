/*
 * Form for adding goods. Images are picked through MultiImageSelectorActivity and labels through
 * LableActivity, and both come back through startActivityForResult. mSelectPath keeps the last
 * selection the picker returned, and dataList is the copy that ShowGoodsAdapter displays. dataList
 * is rebuilt from mSelectPath after every pick and every delete, so the two stay equal. The
 * returned labels are joined with commas into mLable, and pressing back asks for confirmation
 * before the screen closes.
 */
package com.elrenia.shop.activity.store.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter;
import com.elrenia.shop.popupDialog.dialog.CancleDialog;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 添加商品的主界面
 */
public class AddGoodsActivity extends BaseActivity {
	/**
	 * The two request codes tell the image result and the label result apart in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;
	private static final int REQUEST_LABLE = 3;
	private GridView myGrid; // 添加商品图片的gridview
	private TextView mLable; // 商品的标签名称
	// 返回的图片列表
	private ArrayList<String> mSelectPath;
	// 标签列表
	private ArrayList<String> mLables = new ArrayList<String>();
	private List<String> dataList; // 返回的信息列表

	ShowGoodsAdapter adapter;
	/**
	 * Sent as max_select_count, so the picker allows at most nine images.
	 */
	int imgaeColumn = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_addgoods);
		myGrid = (GridView) findViewById(R.id.show_goods_imggrid);
		mLable = (TextView) findViewById(R.id.showgoods_lable);
		dataList = new ArrayList<String>();
		adapter = new ShowGoodsAdapter(this, dataList,new ShowGoodsAdapter.CameraClickListener() {
			@Override
			public void onCameraClickListener() {
				send();
			}
			@Override
			public void onDeleteClickListener(ShowGoodsAdapter adapter,String url) {
				// Only paths in the last returned selection can be removed. The grid is then
				// rebuilt from what remains.
				if (mSelectPath != null && mSelectPath.contains(url)) {
					mSelectPath.remove(url);
					// 将剩余的图片填充到原来的adapter
					dataList.clear();
					for (String str : mSelectPath) {
						dataList.add(str);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		myGrid.setAdapter(adapter);
	}

	public void toDetail(View v) {
		switch (v.getId()) {
		case R.id.showgoods_layout_lable: // 编辑商品标签
			sendIntentResult(REQUEST_LABLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The assignment sits inside the condition: a missing extra sets mSelectPath to
				// null and leaves the grid unchanged.
				if ((mSelectPath = data
						.getStringArrayListExtra("select_result")) != null) {
					StringBuilder sb = new StringBuilder();
					for (String p : mSelectPath) {
						sb.append(p);
						sb.append("\n");
					}
					// 将返回的图片添加到上层的adapter
					dataList.clear();
					for (String str : mSelectPath) {
						dataList.add(str);
					}
					adapter.notifyDataSetChanged();

					System.out.println(sb.toString());
				}
			}
		}else if(requestCode == REQUEST_LABLE){// 原标签的返回结果
			if(data != null){
				mLables.clear();
				// The returned list replaces mLables and may be null, in which case the label text
				// is left as it was.
				mLables = data.getStringArrayListExtra(LableActivity.Lable_RESULT);
				if(mLables != null){
					// 将结果进行汇总显示
					StringBuffer buffer = new StringBuffer("");
					for(String str:mLables){
						buffer.append(str + ",");
					}
					// Each label gets a trailing comma, which is cut off here. For example,
					// ["red","new"] gives "red,new," (8 chars), shown as "red,new". An empty list
					// gives "" and clears the text.
					if(buffer.toString().length() > 1){
						mLable.setText(buffer.toString().subSequence(0, buffer.toString().length() - 1));
					}else{
						mLable.setText("");
					}
				}
			}
		}
	}

	/**
	 * 启动需要返回结果的界面
	 * 
	 * @param type
	 */
	private void sendIntentResult(int type) {
		Intent intent = new Intent();
		switch (type) {
		case REQUEST_LABLE:// 可以添加多个标签
			intent.setClass(this, LableActivity.class);
			// The current labels are passed so LableActivity can show them and start with them
			// checked.
			intent.putExtra("lableList", mLables);
			break;
		default:
			break;
		}
		startActivityForResult(intent, type);
	}

	public void send() {
		int selectedMode = 1;
		Intent intent = new Intent(AddGoodsActivity.this,
				MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		boolean showCamera = true;
		intent.putExtra("show_camera",
				showCamera);
		// 最大可选图片数
		intent.putExtra("max_select_count",
				imgaeColumn);
		// 选择模式
		intent.putExtra("select_count_mode",
				selectedMode);
		// 默认选择
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list",
					mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}
	@Override
	public void onBackPressed() {
		// Back never finishes the screen by itself; only the dialog's positive button calls
		// finish.
		CancleDialog cancleDialog = new CancleDialog(this);
		cancleDialog.setOnPositiveClickListener(new CancleDialog.OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				finish();
				
			}
		});
		cancleDialog.showDialog();
	}
}
