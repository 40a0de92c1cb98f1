/*
 * Hosts four order pages in a ViewPager, each view built by one OrderTab object, and keeps a
 * RadioGroup of four buttons and a moving tab image in step with it. A checked button sets the
 * pager's page, and a page change checks the button at the same child index. onCreate must find
 * the three views before the init methods use them, and finish asks every tab to cancel its tagged
 * request.
 */
package com.elrenia.shop.activity.store.order;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.CommonOnPageChangeListener;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.view.ViewPagerTabView;

import java.util.ArrayList;

public class OrderActivity extends BaseActivity {

	private ViewPagerTabView moveImg;// ViewPager头

	private ViewPager mViewPager;
	private SimpleViewPagerAdapter adapter;
	/**
	 * Page index chosen by the last checked button, from 0 to 3; an unmatched id keeps the
	 * previous value, so the pager stays where it was.
	 */
	int currentPosition=0;
	private ArrayList<View> mPageList;
	private RadioGroup mGroup;

	OrderTab1 ord1 ;
	OrderTab2 ord2 ;
	OrderTab3 ord3 ;
	OrderTab4 ord4 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_order);

		moveImg = (ViewPagerTabView) findViewById(R.id.tab_order_img_move);
		mViewPager = (ViewPager) findViewById(R.id.tab_order_viewpager);
		mGroup = (RadioGroup) findViewById(R.id.tab_order_radiogroup);

		initTitle();
		initViewPager();
		initGroup();
		initData();
	}

	private void initTitle() {

	}

	private void initGroup() {
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_order_radiobtn1:
					currentPosition=0;
					break;
				case R.id.tab_order_radiobtn2:
					currentPosition=1;
					break;
				case R.id.tab_order_radiobtn3:
					currentPosition=2;
					break;
				case R.id.tab_order_radiobtn4:
					currentPosition=3;
					break;
				default:
					break;
				}
				mViewPager.setCurrentItem(currentPosition);

			}
		});


	}

	private void initViewPager() {
		ord1 = new OrderTab1();
		ord2 = new OrderTab2();
		ord3 = new OrderTab3();
		ord4 = new OrderTab4();

		mPageList = new ArrayList<View>();
		View view1 = ord1.getOrderTab1(this);
		mPageList.add(view1);
		View view2 =ord2.getOrderTab2(this);
		mPageList.add(view2);
		View view3 =ord3.getOrderTab3(this);
		mPageList.add(view3);
		View view4 =ord4.getOrderTab4(this);
		mPageList.add(view4);

		adapter = new SimpleViewPagerAdapter(mPageList);
		mViewPager.setAdapter(adapter);


		// The 4 matches the number of pages added to mPageList above.
		CommonOnPageChangeListener pageChangeListener = new CommonOnPageChangeListener(moveImg, 4);
		pageChangeListener.setOnPagerSeletcedListener(new CommonOnPageChangeListener.OnPagerSeletcedListener() {
			@Override
			public void onPageSelected(int position) {
				// Each position maps to the RadioGroup child at the same index, so page 2 checks
				// the third child; the group's children must be the four buttons in page order.
				mGroup.check(mGroup.getChildAt(position).getId());
			}
		});
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void initData() {

	}

	@Override
	public void finish(){
		super.finish();
		ord1.onStopRequest();
		ord2.onStopRequest();
		ord3.onStopRequest();
		ord4.onStopRequest();
	}

}
