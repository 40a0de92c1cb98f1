/*
 * Full-screen-width popup offering two sort options, sort_up and sort_down. Each choice is
 * reported to an optional SelectCallBack as 0 or 1, and then the popup closes. A release above the
 * price controller area also closes it. It does not dim the host window, so its dismiss needs no
 * cleanup.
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
import com.elrenia.shop.utils.UnitTools;

public class ShowPopPriceWindow extends PopupWindow {

	private View mView;
	Activity context;
	SelectCallBack selectCallBack;
	GoodsProperytyPup.AddGoodsCallBack addGoodsCallBack;
	public ShowPopPriceWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.pop_price_select, null);
		this.setContentView(mView);
		// Width comes from the measured screen width in pixels rather than FILL_PARENT.
		this.setWidth(UnitTools.getScreenWidth(context));
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// y is compared against the controller's top in the content view's frame. With a
				// top of 200, releasing at y 80 dismisses.
				int height = mView.findViewById(R.id.price_controller).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		TextView sort_up = (TextView) mView.findViewById(R.id.sort_up);
		TextView sort_down = (TextView) mView.findViewById(R.id.sort_down);
		
		sort_up.setOnClickListener(new MyOnClickListener());
		sort_down.setOnClickListener(new MyOnClickListener());
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * May be set before or after showing; clicks made while it is null only close the popup.
	 */
	public void setSelectCallBack(SelectCallBack selectCallBack)
	{
		this.selectCallBack = selectCallBack;
	}

	/**
	 * One class serves both options, telling them apart by view id; any other id only dismisses.
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.sort_up) {
				// 点击进行排序
				if (selectCallBack != null) {
					selectCallBack.callBackSate(0);
				}
				
			} else if (v.getId() == R.id.sort_down) {
				// 点击进行排序
				if (selectCallBack != null) {
					selectCallBack.callBackSate(1);
				}
				
			}
			// Runs after the callback for either option, so the caller sees the choice before the
			// popup closes.
			dismiss();
		}

	}
	
	/**
	 * state is 0 for sort_up and 1 for sort_down.
	 */
	public interface SelectCallBack{
		public void callBackSate(int state);
	}

}
