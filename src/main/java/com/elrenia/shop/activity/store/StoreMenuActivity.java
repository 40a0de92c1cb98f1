/*
 * Shows the store menu as a grid whose content comes entirely from the layout and
 * StoreMenuAdapter. No reference to either is kept after setup.
 */
package com.elrenia.shop.activity.store;

import android.os.Bundle;
import android.widget.GridView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.store.StoreMenuAdapter;

public class StoreMenuActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storemenu);
		GridView storeGrid = (GridView) findViewById(R.id.storemenu_girdview);
		StoreMenuAdapter adapter = new StoreMenuAdapter(this);
		storeGrid.setAdapter(adapter);
	}

}
