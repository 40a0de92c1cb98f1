/*
 * Builds a bottom popup that offers taking a photo, picking one from the gallery, or cancelling.
 * The constructor dims the activity, wires the camera and gallery buttons to the caller's
 * listener, and makes the cancel button and taps above the panel close it. The overridden dismiss
 * restores the activity's brightness.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrenia.shop.R;

/**
 * 
 * @Title: PicPopupWindow.java
 * @Description: 底部弹出照片窗口
 *
 */
public class PicPopupWindow extends PopupWindow {

	private TextView btn_take_photo, btn_pick_photo ,btn_cancel;
	private View mMenuView;
	Activity context;

	public PicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		this.context=context;

		//背景变暗
		WindowManager.LayoutParams params = context.getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		// Dims the activity as soon as the popup is built, even before it is shown; dismiss brings
		// alpha back to 1.
		context.getWindow().setAttributes(params);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_pic, null);
		btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_camera);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_gallery);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		//取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// Both photo buttons share the caller's listener, which has to tell them apart by view id.
		btn_take_photo.setOnClickListener(itemsOnClick);
		
		/* 设置弹出窗口特征 */
		//设置视图
		this.setContentView(mMenuView);
		//设置宽高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		
		//设置可以获取焦点
		this.setFocusable(true);
		//设置弹窗入场退场动画
		this.setAnimationStyle(R.style.AnimBottom);
		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch released above the top of pop_layout closes the popup; every touch is
				// consumed.
				int height=mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
	
	@Override
	public void dismiss() {
		// Brightness is reset only while showing, so a second dismiss call leaves the window
		// alone.
		if(isShowing()){
			WindowManager.LayoutParams params = context.getWindow()
					.getAttributes();
			params.alpha = 1f;
			context.getWindow().setAttributes(params);
		}
		super.dismiss();
	}
	
	
}
