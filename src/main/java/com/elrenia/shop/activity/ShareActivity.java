/*
 * Shows the share screen and handles taps on its action layouts by view id. Preview and edit open
 * the goods detail and add-goods screens. On/off shelf and QR code only show a toast. Delete opens
 * a DeleteDialog first and shows its toast only from the dialog's positive callback.
 */
package com.elrenia.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.store.goods.AddGoodsActivity;
import com.elrenia.shop.activity.store.goods.GoodsInfoActivity;
import com.elrenia.shop.popupDialog.dialog.DeleteDialog;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.CustomerToast;

public class ShareActivity extends BaseActivity {

	private GridView mGridView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mGridView = (GridView) findViewById(R.id.share_girdview);
	}

	/**
	 * Branches on the clicked view's id; any id not listed falls to the default branch and does
	 * nothing.
	 */
	public void toDetail(View v) {
		switch (v.getId()) {
		case R.id.share_layout_review:
			CustomerToast.showToast(ShareActivity.this, "预览");
			HelpUtils.gotoActivity(ShareActivity.this, GoodsInfoActivity.class);
			
			break;
		case R.id.share_layout_edit:
			CustomerToast.showToast(ShareActivity.this, "编辑");
			HelpUtils.gotoActivity(ShareActivity.this, AddGoodsActivity.class);
			break;
		case R.id.share_layout_onoff:
			CustomerToast.showToast(ShareActivity.this, "上架下架");
			break;
		case R.id.share_layout_qrcode:
			CustomerToast.showToast(ShareActivity.this, "二维码");
			break;
		case R.id.share_layout_del:
			final DeleteDialog dialog = new DeleteDialog(ShareActivity.this);
			// The delete toast is tied to the dialog's positive-click callback, not to the tap, so
			// opening the dialog alone shows nothing.
			dialog.setOnPositiveClickListener(new DeleteDialog.OnPositiveClickListener() {
				
				@Override
				public void onPositiveClick() {
					CustomerToast.showToast(ShareActivity.this, "删除");
				}
			});
			dialog.showDialog();
			break;
		default:
			break;
		}
	}
}
