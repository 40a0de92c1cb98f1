/*
 * Shows the current user's favourites of one kind, chosen by the "type" extra: 0 for products, 1
 * for shops, and any other value for distributors (merchanttype 2). onCreate sets the title and
 * sends the matching request, and pull-to-refresh repeats that same request. Each response is
 * parsed into a JSON array, and its size is stored per user in SharedPreferences. The list adapter
 * is created on the first response and updated on later ones. Each adapter gets a reFrash callback
 * that re-runs its request, so it can reload the list after a change.
 */
package com.elrenia.shop.activity.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab4.PersionCollectAdapter;
import com.elrenia.shop.adapter.shop.tab4.ProductCollectAdapter;
import com.elrenia.shop.adapter.shop.tab4.ShopCollectAdapter;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class CollectActivity extends BaseActivity {
	//0商品，1门店，2分销商
	volatile static int type = 0;// 默认商品
	ShopCollectAdapter adapter1;
	ProductCollectAdapter adapter2;
	PersionCollectAdapter adapter3;
	XListView collect_list;
	TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		// getExtras() must not be null. If the extras lack "type", getInt returns 0, which selects
		// products.
		type = getIntent().getExtras().getInt("type");
		final int curType = type;

		collect_list = (XListView) findViewById(R.id.collect_list);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		collect_list.setPullLoadEnable(false);
		collect_list.setPullRefreshEnable(true);
		if (type == 0) {
			titleTxt.setText("收藏的商品");
			requestProduct();
		} else if (type == 1) {
			titleTxt.setText("收藏的商铺");
			requestShop(1);
		} else {
			titleTxt.setText("收藏的分销商");
			requestShop(2);
		}
		collect_list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				if (curType == 0) {
					requestProduct();
				} else if (curType == 1) {
					requestShop(1);
				}else {
					requestShop(2);
				}
			}

			public void onLoadMore() {
			}
		});
	}

	/**
	 * stopRefresh is called on the result, removed and error paths, so the pull header closes
	 * whichever way the request ends.
	 */
	public void requestShop(final int merchanttype) {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);// 显示加载对话框
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchanttype", merchanttype);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/shop_collect.shtml",
				"http://203.0.113.10/shop/customer/app/shop_collect.shtml", params,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean isSuccess) {
						collect_list.stopRefresh();
						if (isSuccess && strResponse != null) {
							JSONArray jsonAry = JSONObject
									.parseArray(strResponse);
							// A null or empty array stores a count of 0; the adapter is still
							// built or updated with that array.
							if (jsonAry != null && jsonAry.size() > 0) {
								saveCollectShop(jsonAry.size(), merchanttype);
							} else {
								saveCollectShop(0, merchanttype);
							}
							// merchanttype 1 uses adapter1 and 2 uses adapter3. The list's adapter
							// is set only when the matching one is first created, and later
							// responses just update it.
							if (merchanttype == 1) {
								if (adapter1 == null) {
									adapter1 = new ShopCollectAdapter(
											CollectActivity.this, jsonAry, merchanttype);
									adapter1.setRefrashData(new ShopCollectAdapter.RefrashData() {
										@Override
										public void reFrash() {
											requestShop(1);
										}
									});
									collect_list.setAdapter(adapter1);
								} else {
									adapter1.updateData(jsonAry);
								}
							} else if (merchanttype == 2) {
								if (adapter3 == null) {
									adapter3 = new PersionCollectAdapter(
											CollectActivity.this, jsonAry, merchanttype);
									adapter3.setRefrashData(new PersionCollectAdapter.RefrashData() {
										@Override
										public void reFrash() {
											requestShop(2);
										}
									});
									collect_list.setAdapter(adapter3);
								} else {
									adapter3.updateData(jsonAry);
								}
							}
						}
					}

					@Override
					public void onRemoveListener() {
						collect_list.stopRefresh();
					}

					@Override
					public void onErrorResponese(
							WebserviceUtil.ErrorCode resultInfo) {
						collect_list.stopRefresh();
					}

				});
	}
	/**
	 * Counts go to a preferences file named after the user id. Type 0 writes gzProductNum, 1
	 * writes gzStoreNum, and any other value writes gzShopNum. For example, a shop response with 3
	 * items stores 3 under gzStoreNum. commit writes the value synchronously.
	 */
	private void saveCollectShop(int size, int type) {
		String userId = UserInfoUtils.getUserId(this);
		SharedPreferences shares = getSharedPreferences(userId,
				Context.MODE_PRIVATE);
		if (type == 0) {
			shares.edit().putInt("gzProductNum", size).commit();
		} else if (type == 1) {
			shares.edit().putInt("gzStoreNum", size).commit();
		}else {
			shares.edit().putInt("gzShopNum", size).commit();
		}
	}

	/**
	 * Sends no parameters and always records the count under type 0.
	 */
	private void requestProduct() {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);// 显示加载对话框
		utils.sendQequest("http://203.0.113.10/shop/customer/app/favorite.shtml",
				"http://203.0.113.10/shop/customer/app/favorite.shtml", null,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean isSuccess) {
						collect_list.stopRefresh();
						if (isSuccess) {
							// 已收藏的商品
							JSONArray jsonAry = JSONObject
									.parseArray(strResponse);
							if (jsonAry != null && jsonAry.size() > 0) {
								saveCollectShop(jsonAry.size(), 0);
							} else {
								saveCollectShop(0, 0);
							}
							if (adapter2 == null) {
								adapter2 = new ProductCollectAdapter(
										CollectActivity.this, jsonAry);
								// The product adapter takes ShopCollectAdapter's RefrashData type
								// as its callback.
								adapter2.setRefrashData(new ShopCollectAdapter.RefrashData() {
									@Override
									public void reFrash() {
										requestProduct();
									}
								});
								collect_list.setAdapter(adapter2);
							} else {
								adapter2.updateData(jsonAry);
							}
						}
					}

					@Override
					public void onRemoveListener() {
						collect_list.stopRefresh();
					}

					@Override
					public void onErrorResponese(
							WebserviceUtil.ErrorCode resultInfo) {
						collect_list.stopRefresh();
					}

				});
	}
}
