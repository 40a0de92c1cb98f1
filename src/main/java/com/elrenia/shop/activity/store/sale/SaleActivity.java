/*
 * Hosts two sale tabs as fragments switched by a radio group, plus a sort popup whose choice goes
 * to the visible tab. The checked radio button sets currentPosition, which both setTabPosition and
 * toSort read. Each tab keeps its own last sort type, so reopening the popup shows that tab's
 * earlier choice. Fragments are added once with a tag and afterwards only hidden and shown.
 */
package com.elrenia.shop.activity.store.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.fragment.store.Sale1Fragment;
import com.elrenia.shop.fragment.store.Sale2Fragment;
import com.elrenia.shop.popupDialog.SortPopupWindow;

public class SaleActivity extends FragmentActivity{

	private RadioGroup mRadioGroup;
	
	private View titleView;
	
	/**
	 * 0 for the first tab, 1 for the second; set by the radio listener and read by toSort and its
	 * callback.
	 */
	int currentPosition = 0; 
	
	SortClickListener sortClickListener;
	/**
	 * Last sort type picked for each tab, starting at 1; passed to the popup as its initial
	 * selection.
	 */
	int sortType1 = 1;
	int sortType2 = 1;
	
	public interface SortClickListener{
		public void sortView(int currentType);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.store_activity_market);
		// After recreation the fragment manager has already restored the tagged fragments, so they
		// are found again by tag; otherwise setTabPosition would see null and add a second copy.
		if(savedInstanceState != null){
			tabFra1 = (Sale1Fragment)getSupportFragmentManager().findFragmentByTag("sale_tab1");
			tabFra2 = (Sale2Fragment)getSupportFragmentManager().findFragmentByTag("sale_tab2");
		}
		
		titleView = findViewById(R.id.maeket_title);
		mRadioGroup = (RadioGroup)findViewById(R.id.store_market_title_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.store_market_title_radio1:
					currentPosition = 0;
					break;
				case R.id.store_market_title_radio2:
					currentPosition = 1;
					break;
				}
				setTabPosition(currentPosition);
			}
		});
		// Checking the first button fires the listener above, which shows the first tab.
		mRadioGroup.check(R.id.store_market_title_radio1);
		
	}
		
	//返回事件
	public void back(View view){
		onBackPressed();
	}
	
	//排序
	public void toSort(View view){
		int type = 1;
		if(currentPosition == 0)
			type = sortType1; 
		else
			type = sortType2;
		
		SortPopupWindow sortpopup = new SortPopupWindow(this, type, new SortPopupWindow.SortPopupChangeListener() {
			
			@Override
			public void onCheckChangeLister(int currentType) {
				// currentPosition is read when the choice is made, so the sort goes to whichever
				// tab is visible at that moment.
				if(currentPosition == 0){
					tabFra1.sortView(currentType);
					sortType1 = currentType;
				}else{
					tabFra2.sortView(currentType);
					sortType2 = currentType;
				}
			}
		});
		
		sortpopup.showAsDropDown(titleView);
	}
	
	Sale1Fragment tabFra1;
	Sale2Fragment tabFra2;;
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		super.onBackPressed();
	}
	
	private void setTabPosition(int position){
		// Hides any existing fragments in a separate transaction before this one shows or adds the
		// selected one.
		hideAllFragment();
		
		FragmentTransaction mTrasaction = getSupportFragmentManager().beginTransaction();
		switch (position) {
		case 0:
			// A fragment is created and added with its tag only the first time; e.g. switching 0,
			// 1, 0 adds tab 1, adds tab 2, then only shows tab 1 again.
			if(tabFra1 == null){
				tabFra1 = new Sale1Fragment();
				mTrasaction.add(R.id.market_container, tabFra1, "sale_tab1");
			}else{
				mTrasaction.show(tabFra1);
			}
			break;
		case 1:
			if(tabFra2 == null){
				tabFra2 = new Sale2Fragment();
				mTrasaction.add(R.id.market_container, tabFra2, "sale_tab2");
			}else{
				mTrasaction.show(tabFra2);
			}
			break;
		}
		// commitAllowingStateLoss does not throw when called after the activity state was saved,
		// but the change can then be lost on restore.
		mTrasaction.commitAllowingStateLoss();
	}
	
	private void hideAllFragment(){
		FragmentTransaction mTrasaction = getSupportFragmentManager().beginTransaction();
		if(tabFra1 != null)
			mTrasaction.hide(tabFra1);
		if(tabFra2 != null)
			mTrasaction.hide(tabFra2);
		
		mTrasaction.commitAllowingStateLoss();
	}
	
}
