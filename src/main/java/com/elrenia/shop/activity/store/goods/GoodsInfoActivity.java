/*
 * Goods detail page with an image pager, an "n/total" page index, a link to the store page and two
 * buttons that only show toasts. loadingStart fills the pager after a 200 ms delay by adding six
 * gray placeholder image views to dataList and refreshing the adapter. The comment view's click
 * handler does nothing.
 */
package com.elrenia.shop.activity.store.goods;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.store.StoreAtivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 商品的详细信息的activity
 */
public class GoodsInfoActivity extends BaseActivity {
	private ViewPager viewPager; // 用来展示商品图片的ViewPager
	private TextView viewIndex; // 显示当前索引的textview
	private TextView commentView; // 评论的布局
	SimpleViewPagerAdapter adapter; // viewpager的适配器
	View view; // 进入商家的商品的布局
	List<View> dataList; // 适配器可以解析的ViewList

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_goodsinfo);

		// 模拟加载的时候
		loadingStart();
		
		// loadingStart above only posts a delayed task, so these fields are assigned before that
		// task uses viewIndex, dataList and adapter.
		viewPager = (ViewPager) findViewById(R.id.activity_shopinfo_viewpager);
		viewIndex = (TextView) findViewById(R.id.activity_shopinfo_viewindex);
		commentView = (TextView) findViewById(R.id.goodsinfo_comment);
		view = findViewById(R.id.activity_shopinfo_tostore);
		dataList = new ArrayList<View>();
		adapter = new SimpleViewPagerAdapter(dataList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position starts at zero, so the second of six pages shows "2/6".
				String str = (position + 1) + "/" + dataList.size();
				viewIndex.setText(str);
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.gotoActivity(GoodsInfoActivity.this,StoreAtivity.class);
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	public void loadingStart() {
		// The Handler is created on the main thread and posts to its looper, so the Runnable can
		// safely touch views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ImageView img;
				// Five images take their height from content and a sixth fills the parent, which
				// makes six pages in total.
				for (int i = 0; i < 5; i++) {
					img = new ImageView(GoodsInfoActivity.this);
					android.view.ViewGroup.LayoutParams mParams = new android.view.ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					img.setLayoutParams(mParams);
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					img.setImageResource(R.drawable.drawable_gray);
					dataList.add(img);
				}
				img = new ImageView(GoodsInfoActivity.this);
				android.view.ViewGroup.LayoutParams mParams = new android.view.ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(mParams);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setImageResource(R.drawable.drawable_gray);
				dataList.add(img);
				// Shows "1/6" directly because the pager does not report a selection for its first
				// page.
				String str = 1 + "/" + dataList.size();
				viewIndex.setText(str);
				// Notifying once after all six views are added makes the pager show every page.
				adapter.notifyDataSetChanged();
			}
		}, 200);
	}

	public void toDetail(View view) {
		switch (view.getId()) {
		case R.id.goodsinfo_myorders:
			CustomerToast.showToast(this, "我的订单");
			break;
		case R.id.goodsinfo_chats:
			CustomerToast.showToast(this, "私聊");
			break;
		default:
			break;
		}
	}
}
