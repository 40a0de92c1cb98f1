/*
 * Shows a price filter panel that slides in from the right. show builds a new PopupWindow on each
 * call, dims the activity, and then initEvent fills its list with a fixed five-row single-choice
 * adapter and a footer. The anonymous dismiss override restores the activity's brightness, and
 * taps above the list container close the panel.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.UnitTools;

public class PricePopupWindow {
	Activity mActivity;
	PopupWindow pop;
	ListView mListView;
	View popView;

	public PricePopupWindow(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void show(View container) {
		popView = View.inflate(mActivity, R.layout.popupwindow_price, null);

		// 设置popwindow宽度，默认是width=ViewGroup.LayoutParams.WRAP_CONTENT;height =
		// ViewGroup.LayoutParams.WRAP_CONTENT;
		int width = (int) (UnitTools.getScreenWidth(mActivity) * 0.8);
		// The panel takes 80% of the screen width, e.g. 864 px on a 1080 px screen, and the full
		// height minus the status bar, and it is placed below that bar.
		int height = UnitTools.getScreenHeight(mActivity)
				- getStatusBarHeight(mActivity);

		// The true argument makes the window focusable; the dismiss override runs for both the
		// outside-tap handler and any other close.
		pop = new PopupWindow(popView, width, height, true) {
			@Override
			public void dismiss() {
				if (isShowing()) {

					WindowManager.LayoutParams params = mActivity.getWindow()
							.getAttributes();
					params.alpha = 1f;
					mActivity.getWindow().setAttributes(params);
				}
				super.dismiss();
			}

		};
		
		 // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置背景色
        pop.setBackgroundDrawable(dw);
		pop.setAnimationStyle(R.style.AnimRight);
		// popView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		popView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above popupprice_container closes the panel; every touch is
				// consumed.
				int height = popView.findViewById(R.id.popupprice_container)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss();
					}
				}
				return true;
			}
		});

		WindowManager.LayoutParams params = mActivity.getWindow()
				.getAttributes();
		params.alpha = 0.7f;
		mActivity.getWindow().setAttributes(params);

		// 指定位置
		pop.showAtLocation(container, Gravity.RIGHT, 0,
				getStatusBarHeight(mActivity));

		// Runs after showAtLocation, so the list is filled while the panel is already on screen.
		initEvent();
	}

	private void initEvent() {
		mListView = (ListView) popView.findViewById(R.id.pop_list);
		View footerView = View.inflate(mActivity,
				R.layout.popupwindow_price_footer, null);
		// The footer is added before setAdapter.
		mListView.addFooterView(footerView);
		MenuListAdapter adapter = new MenuListAdapter(mActivity);
		mListView.setAdapter(adapter);

	}

	// Adapter
	class MenuListAdapter extends BaseAdapter {
		Context mContext;

		/**
		 * Position of the single checked row; row 0 starts checked.
		 */
		int checkPosition = 0;

		public MenuListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Always five rows; items and ids are just their positions.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.adapter_popup_price_item, position);

			// 组件
			final TextView price_txt = (TextView) holder.getView(R.id.price_txt);
			final ImageView check = (ImageView) holder
					.getView(R.id.price_check_img);
			final View view = holder.getConvertView();

			// Each row is first reset to unchecked and grey, because recycled views may still hold
			// a checked look.
			check.setImageResource(R.drawable.list_pic_unchecked);
			price_txt.setTextColor(mContext.getResources().getColor(
					R.color.font_gray));
			if (checkPosition == position) {
				check.setImageResource(R.drawable.list_pic_checked);
				price_txt.setTextColor(mContext.getResources().getColor(
						R.color.red));
			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the checked row does nothing; tapping another row records it and
					// redraws the list, which unchecks the old row.
					if (checkPosition != position) {

						check.setImageResource(R.drawable.list_pic_checked);
						price_txt.setTextColor(mContext.getResources()
								.getColor(R.color.red));

						checkPosition = position;
						notifyDataSetChanged();
					}
				}
			});

			return view;
		}

	}

	/**
	 * 获取手机statusbar高度
	 * 
	 * @param context
	 * @return
	 */
	private int getStatusBarHeight(Context context) {
		// Reads the system status_bar_height dimension; returns 0 when the resource is not found.
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
