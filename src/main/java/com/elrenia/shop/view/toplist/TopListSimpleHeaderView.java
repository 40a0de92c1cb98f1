/*
 * A header for a shop page, built from an inflated layout, that shows the shop name, introduction
 * and four counts and shows or hides an official mark. User actions go to one
 * OnTopCheckChangeListener. Taps on the four count layouts reach it through onClick. Switching
 * between the two radio buttons moves an indicator view by setting its margins to half the screen
 * width, then reports position 0 or 1. A one-time pre-draw pass sets the indicator's starting
 * right margin to the screen width divided by the radio group's child count.
 */
package com.elrenia.shop.view.toplist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.UnitTools;

public class TopListSimpleHeaderView extends LinearLayout implements
		android.view.View.OnClickListener {

	TextView shoper;
	TextView shopIntroduction;
	TextView concernNum;
	TextView fansNum;
	TextView buyingNum;
	TextView soldNum;
	View RadioCheckImg;
	View Official;
	RadioGroup radioGroup;
	/**
	 * Screen width in pixels, read once in initView; every indicator margin is a fraction of it.
	 */
	int mScreenWidth = 0;
	OnTopCheckChangeListener onTopCheckChangeListener;

	public TopListSimpleHeaderView(Context context) {
		super(context);
		initView();
	}

	public TopListSimpleHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public TopListSimpleHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mScreenWidth = UnitTools.getScreenWidth(getContext());

		this.setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.header_shoping, null);
		this.addView(view);
		shoper = (TextView) view.findViewById(R.id.header_shoping_shoper);
		shopIntroduction = (TextView) view
				.findViewById(R.id.header_shoping_introduction);
		concernNum = (TextView) view
				.findViewById(R.id.header_shoping_concernnum);
		fansNum = (TextView) view.findViewById(R.id.header_shoping_fansnum);
		buyingNum = (TextView) view.findViewById(R.id.header_shoping_buyingnum);
		soldNum = (TextView) view.findViewById(R.id.header_shoping_soldnum);
		Official = view.findViewById(R.id.header_shoping_official);
		// From here on, views are found through this layout's findViewById, which searches the
		// inflated tree because it was added above.
		RadioCheckImg = findViewById(R.id.header_shoping_img);
		radioGroup = (RadioGroup) findViewById(R.id.header_shoping_radiogroup);
		View layoutConcern = findViewById(R.id.header_shoping_layout_concern);
		View layoutFans = findViewById(R.id.header_shoping_layout_fans);
		View layoutBuying = findViewById(R.id.header_shoping_layout_buying);
		View layoutSold = findViewById(R.id.header_shoping_layout_sold);
		layoutConcern.setOnClickListener(this);
		layoutFans.setOnClickListener(this);
		layoutBuying.setOnClickListener(this);
		layoutSold.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new MyCheckedChangeListener());

		final ViewTreeObserver observer = RadioCheckImg.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			private boolean isMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!isMeasured) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RadioCheckImg
							.getLayoutParams();
					// With two radio buttons on a 1080 px screen the right margin is 540, the same
					// margin the first tab sets.
					params.setMargins(0, 0, mScreenWidth
							/ radioGroup.getChildCount(), 0);
					isMeasured = true;
				}
				return true;
			}

		});

	}

	/**
	 * Each text setter skips a field whose view was not found in the layout.
	 */
	public void setTextShoper(String shoperName) {
		if (shoper != null) {
			shoper.setText(shoperName);
		}
	}

	public void setTextIntroduction(String introduction) {
		if (shopIntroduction != null) {
			shopIntroduction.setText(introduction);
		}
	}

	public void setTextMountNum(String concen, String fans, String buying,
			String sold) {
		if (concernNum != null) {
			concernNum.setText(concen);
		}
		if (fansNum != null) {
			fansNum.setText(fans);
		}
		if (buyingNum != null) {
			buyingNum.setText(buying);
		}
		if (soldNum != null) {
			soldNum.setText(sold);
		}

	}

	public void isOfficial(boolean flag) {
		if (Official != null) {
			if (flag) {
				Official.setVisibility(VISIBLE);
			} else {
				Official.setVisibility(GONE);
			}
		}
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	public void setOnTopCheckChangeListener(
			OnTopCheckChangeListener onTopCheckChangeListener) {
		this.onTopCheckChangeListener = onTopCheckChangeListener;
	}

	private class MyCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {
		/**
		 * Last chosen tab, 0 or 1; a checked id matching neither case leaves it unchanged, and it
		 * is still reported.
		 */
		int position = 0;

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.header_shoping_radio_one:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RadioCheckImg
						.getLayoutParams();
				// A right margin of half the screen places the indicator on the left half; the
				// second tab swaps it for a left margin of the same size.
				params.setMargins(0, 0, mScreenWidth / 2, 0);
				position = 0;
				break;
			case R.id.header_shoping_radio_two:
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) RadioCheckImg
						.getLayoutParams();
				params2.setMargins(mScreenWidth / 2, 0, 0, 0);
				position = 1;
				break;
			}
			if (onTopCheckChangeListener != null) {
				onTopCheckChangeListener.checkChange(position);
			}
			// The changed margins take effect only after this layout request.
			RadioCheckImg.requestLayout();
		}
	}

	/**
	 * Callbacks for a tab change and for taps on the four count areas.
	 */
	public static interface OnTopCheckChangeListener {
		/** RadioGroup中的列表改变 */
		public void checkChange(int position);

		public void concernClick(View iew);

		public void fansClick(View iew);

		public void buyClick(View iew);

		public void soldClick(View iew);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps are ignored.
		if (onTopCheckChangeListener != null) {
			switch (v.getId()) {
			case R.id.header_shoping_layout_concern:
				onTopCheckChangeListener.concernClick(v);
				break;
			case R.id.header_shoping_layout_fans:
				onTopCheckChangeListener.fansClick(v);
				break;
			case R.id.header_shoping_layout_buying:
				onTopCheckChangeListener.buyClick(v);
				break;
			case R.id.header_shoping_layout_sold:
				onTopCheckChangeListener.soldClick(v);
				break;
			default:
				break;
			}
		}
	}

}
