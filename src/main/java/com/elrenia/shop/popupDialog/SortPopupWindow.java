/*
 * Popup with a radio group of four sort types that dims the host window to 70% opacity while open.
 * The constructor preselects the button for currentType. Each checked change maps the button id to
 * a type from 1 to 4, passes it to the SortPopupChangeListener if one was given, and dismisses. A
 * release above the radio group also dismisses. dismiss restores full opacity when the popup was
 * showing.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.elrenia.shop.R;

public class SortPopupWindow extends PopupWindow {

	private Activity context;
	private View mMenuView;
	SortPopupChangeListener sortPopupChangeListener;
	RadioGroup mRadioGroup;

	@SuppressWarnings("deprecation")
	public SortPopupWindow(Activity context, int currentType,SortPopupChangeListener sortChangeListener)
	{
		super(context);
		this.context = context;
        sortPopupChangeListener=sortChangeListener;
		// The dimming happens in the constructor, before the popup is shown.
		WindowManager.LayoutParams wl = context.getWindow().getAttributes();
		wl.alpha = 0.7f;
		context.getWindow().setAttributes(wl);

		// The literal is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		mMenuView = inflater.inflate(R.layout.popup_sort, null);
		mRadioGroup=(RadioGroup)mMenuView.findViewById(R.id.popupsort_container);
		// set the popupwindow's layout
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The radio group's own top marks the boundary. With a top of 150, a release at y
				// 90 dismisses.
				int height = mMenuView.findViewById(R.id.popupsort_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Starts at 1 and keeps the last type, so an id outside the four cases reports the
			// previous value again.
			int currentType=1;
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sort_type1:
					currentType=1;
					break;
				case R.id.sort_type2:
					currentType=2;
					break;
				case R.id.sort_type3:
					currentType=3;
					break;
				case R.id.sort_type4:
					currentType=4;
					break;
				}
				if(sortPopupChangeListener!=null){
					// Receives 1 to 4, matching sort_type1 to sort_type4.
					sortPopupChangeListener.onCheckChangeLister(currentType);
				}
				dismiss();
			}
		});
		// Values outside 1 to 4 leave the group's checked state as inflated from the layout.
		if(currentType==1)mRadioGroup.check(R.id.sort_type1);else
		if(currentType==2)mRadioGroup.check(R.id.sort_type2);else
		if(currentType==3)mRadioGroup.check(R.id.sort_type3);else
		if(currentType==4)mRadioGroup.check(R.id.sort_type4);
	}

	@Override
	public void dismiss() {
		// Only a showing popup resets alpha to 1.0.
		if (isShowing()) {
			WindowManager.LayoutParams wl=context.getWindow().getAttributes();
			wl.alpha=1.0f;
			context.getWindow().setAttributes(wl);
		}
		super.dismiss();
	}
	
	public interface SortPopupChangeListener{
		
		public void onCheckChangeLister(int type);
	}
}
