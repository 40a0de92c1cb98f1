/*
 * Lets the user replace the store's round icon or its background picture with a photo from the
 * gallery or the camera, cropped before it is shown. toDetail records which picture is being
 * edited in flag and opens the choice popup. The popup listener starts the camera or the gallery
 * through PhoteImageUtil. onActivityResult sends results 1 and 34 on to a crop request, and sends
 * the bitmap that comes back under code 3 to be saved and shown. flag and cameraImgPath carry
 * state between these separate callbacks, so flag must be set before the popup opens.
 */
package com.elrenia.shop.activity.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.popupDialog.PicPopupWindow;
import com.elrenia.shop.utils.PhoteImageUtil;
import com.elrenia.shop.view.CircleImageView;
import com.elrenia.shop.view.CustomerToast;

import java.io.File;

/**
 * @description 编辑店铺的activity
 */
public class EditStoreActivity extends BaseActivity{
	private PicPopupWindow menuWindow; // 底部弹出窗口
	ImageView storeBg;
	CircleImageView storeIcon;
	/**
	 * 1 targets the icon and any other value targets the background. It is also passed to every
	 * ImageCrop call and becomes part of the saved crop file name.
	 */
	int flag = 1;// 区分头像图片和背景图片
	// 拍摄照片的存储路径
	String cameraImgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_editstore);
		storeIcon = (CircleImageView) findViewById(R.id.store_img);
		storeBg = (ImageView) findViewById(R.id.store_bg_img);
		storeIcon.setFocusable(true);
		storeIcon.setFocusableInTouchMode(true);
		storeIcon.requestFocus();
		storeIcon.requestFocusFromTouch();
	}

	public void toDetail(View v){
		switch (v.getId()) {
		case R.id.editstore_store_icon:
			flag = 1;
			menuWindow = new PicPopupWindow(EditStoreActivity.this, itemsOnClick);
			// Both cases anchor the same popup at the bottom centre of the store_icon view and
			// differ only in flag.
			menuWindow.showAtLocation((View) findViewById(R.id.store_icon), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.store_bg_img:
			flag =2;
			menuWindow = new PicPopupWindow(EditStoreActivity.this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.store_icon), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any cancelled or failed result clears the pending camera path, so a later code 34
			// with no intent data cannot crop an old photo.
			if (resultCode != RESULT_OK) {
				cameraImgPath = "";
				return;
			}
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uris = data.getData(); // 获取系统返回的照片的Uri
					if (uris != null) {
						PhoteImageUtil.ImageCrop(this,uris,flag);
					}
				}
				break;
			case 3:
				if (data != null) {
					Bitmap bm = data.getParcelableExtra("data");
					PhoteImageUtil SDCardImageUtil = new PhoteImageUtil();
					if(bm != null){
						// 将bitmap保存图片到本地
						String fileName = "crop" + flag  + ".jpg";
						File files = SDCardImageUtil.saveBitmap(this, bm, fileName);
						String path = files != null ? files.getAbsolutePath() : null;
						// 将图片显示到imagview当中
						if(flag == 1){
							storeIcon.setImageBitmap(bm);
						}else{
							storeBg.setImageBitmap(bm);
						}
					}
				}
				break;
			// Code 34 has two paths. With intent data, the bitmap in "data" is saved under a
			// millisecond name and cropped. Without it, the file at cameraImgPath is cropped.
			case 34:
				if (data != null && data.getParcelableExtra("data") != null) {
					Bitmap bm = data.getParcelableExtra("data");
					PhoteImageUtil PhoteSDCard = new PhoteImageUtil();
					if(bm != null){
						// 保存数据到本地
						String fileName = System.currentTimeMillis() + ".jpg";
						File imgfile = PhoteSDCard.saveBitmap(this, bm, fileName);
						if(imgfile != null){
							Uri uri = Uri.fromFile(imgfile);
							// 调用系统的裁剪方法裁剪图片
							PhoteImageUtil.ImageCrop(this,uri,flag);
						}
					}
				}else{
					// 将拍摄的图片存放到本地之后在调用系统裁剪
					if(cameraImgPath != null && !cameraImgPath.equals("")){
						File orderfiale = new File(cameraImgPath);
						if(orderfiale.exists()){
							Uri uri = Uri.fromFile(orderfiale);
							PhoteImageUtil.ImageCrop(this,uri,flag);
						}
					}
				}
				break;
			default:
				break;
			}
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes before any button is handled, including unknown ids.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_camera:
				cameraImgPath = PhoteImageUtil.getImagebyCamera(EditStoreActivity.this);
				// A null or empty path from getImagebyCamera is reported as a missing SD card.
				if(cameraImgPath == null || cameraImgPath.equals("")){
					CustomerToast.showToast(EditStoreActivity.this, "请确保手机存在sd卡！");
				}
				break;
			case R.id.btn_gallery:
				PhoteImageUtil.getImagebyGallery(EditStoreActivity.this);
				break;
			default:
				break;
			}
		}
	};
}
