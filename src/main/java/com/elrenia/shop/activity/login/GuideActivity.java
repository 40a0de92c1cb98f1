/*
 * Runs the first-launch guide. onCreate builds one colored text page and one indicator dot for
 * each entry of guideTexts and gives the pages to a ViewPager. showPage, called on each page
 * selection, keeps the dots and the button text in step. The next button moves ahead one page; on
 * the last page it calls finishGuide instead, which stores GuideFlag=true in the GuideSetting
 * preferences, opens MainActivity and closes this screen.
 */
package com.elrenia.shop.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.utils.HelpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，看完后记下GuideSetting/GuideFlag，欢迎页以后直接进首页
 */
public class GuideActivity extends BaseActivity {

	/**
	 * guideTexts and guideColors are read by the same index, so both arrays need the same length;
	 * the page count comes from guideTexts.
	 */
	private String[] guideTexts = { "海量好货\n轻松选购", "注册签到送积分\n免费购物", "微店分销\n边逛边赚" };
	private int[] guideColors = { 0xFFE8F1FB, 0xFFFDF0E6, 0xFFEAF6EA };

	private ViewPager mViewPager;
	private Button nextButton;
	private LinearLayout pointContainer;
	/**
	 * views and points are filled in the same loop, so index i in each list belongs to the same
	 * page.
	 */
	private List<View> views = new ArrayList<View>();
	private List<ImageView> points = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		nextButton = (Button) findViewById(R.id.guide_nextbutton);
		pointContainer = (LinearLayout) findViewById(R.id.guide_container_checkimg);

		for (int i = 0; i < guideTexts.length; i++) {
			TextView page = new TextView(this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(26);
			page.setTextColor(Color.parseColor("#333333"));
			page.setBackgroundColor(guideColors[i]);
			page.setText(guideTexts[i]);
			views.add(page);

			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp, so the dots sit closer together on denser
			// screens.
			params.leftMargin = 8;
			params.rightMargin = 8;
			point.setLayoutParams(params);
			pointContainer.addView(point);
			points.add(point);
		}
		mViewPager.setAdapter(new SimpleViewPagerAdapter(views));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = mViewPager.getCurrentItem();
				// With the three pages, index 0 and 1 move ahead one page; index 2, the last one,
				// ends the guide instead.
				if (current < views.size() - 1) {
					mViewPager.setCurrentItem(current + 1);
				} else {
					finishGuide();
				}
			}
		});
		// Sets the dot and button state for the first page, because nothing has called showPage
		// yet at this point.
		showPage(0);
	}

	/**
	 * 刷新指示点，最后一页按钮变为“立即体验”
	 */
	private void showPage(int position) {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setImageResource(i == position ? R.drawable.banner_point_selected
					: R.drawable.banner_point_unselected);
		}
		// On the last page the button reads 立即体验, because a click there ends the guide rather than
		// moving ahead.
		nextButton.setText(position == views.size() - 1 ? "立即体验" : "下一页");
	}

	/**
	 * 引导结束：记下已看过引导，进入首页
	 */
	private void finishGuide() {
		SharedPreferences preferences = getSharedPreferences("GuideSetting", Context.MODE_PRIVATE);
		// commit writes the flag synchronously, so it is saved before MainActivity starts.
		preferences.edit().putBoolean("GuideFlag", true).commit();
		HelpUtils.gotoActivity(this, MainActivity.class);
		// Finishing takes the guide off the back stack, so pressing back on the main screen does
		// not return here.
		finish();
	}
}
