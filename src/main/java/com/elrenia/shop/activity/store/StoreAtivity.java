/*
 * Shows a store page with a top image and a grid that StoreGirdViewAdapter fills. Tapping any grid
 * cell opens GoodsInfoActivity with no extras, whatever the position.
 */
package com.elrenia.shop.activity.store;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.store.goods.GoodsInfoActivity;
import com.elrenia.shop.adapter.store.StoreGirdViewAdapter;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.ForListGridView;

public class StoreAtivity extends BaseActivity {
	private ImageView cricleImg; // 顶部图片
	private ForListGridView mGridView; // 底部gridview
	private StoreGirdViewAdapter adapter; // gridview适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_store);
		cricleImg = (ImageView) findViewById(R.id.activity_store_top_img);
		mGridView = (ForListGridView) findViewById(R.id.activity_store_gridview);
		// 设置适配器
		adapter = new StoreGirdViewAdapter(this);
		mGridView.setAdapter(adapter);

		// Makes the top image focusable, including in touch mode, and gives it the initial focus
		// instead of the grid.
		cricleImg.setFocusable(true);
		cricleImg.setFocusableInTouchMode(true);
		cricleImg.requestFocus();

		// position and id are ignored, so every cell leads to the same screen.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 进入商家的商品详情

				HelpUtils.gotoActivity(StoreAtivity.this,GoodsInfoActivity.class);
			}
		});

	}
}
