/*
 * Store home product grid: four cells of store_adapter_store_griditem, each showing that layout's
 * own content, built through NotifyAdapter's fixed-count constructor.
 */
package com.elrenia.shop.adapter.store;

import android.content.Context;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.shop.NotifyAdapter;

/**
 * 店铺首页的商品网格。还没有商品数据来源，与 NotifyAdapter 一样固定显示几格布局中的示例商品
 */
public class StoreGirdViewAdapter extends NotifyAdapter {

	public StoreGirdViewAdapter(Context mContext) {
		super(mContext, 4, R.layout.store_adapter_store_griditem);
	}
}
