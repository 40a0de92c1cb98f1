/*
 * Shows one merchant's shop: a header with the shop's images, name, counts and a follow toggle,
 * followed by a paged product list filtered by one of three radio buttons. onCreate wires the
 * radios and the list, then calls requestData(false); the first response creates the adapter and
 * builds the header from merchantBaseinfo, and later responses only replace the products.
 * requestDataPage appends further pages to the shared products array using pageId. The adapter can
 * also change the filter through changeRadio, and changeFlag keeps that change from being sent
 * back to the adapter.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.adapter.shop.ShopingAdapter;
import com.elrenia.shop.adapter.shop.ShopingAdapter.ChangeRadioListener;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.xlist.XListView;
import com.elrenia.shop.view.xlist.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * ShopingActivity 微店的店铺
 *
 */
public class ShopingActivity extends BaseActivity implements ChangeRadioListener {

	private XListView xlistView;
	private ShopingAdapter adapter;
	private JSONArray products;
	private JSONObject jsonObj;
	private JSONObject merchantEnterpriseInfo;
	private JSONObject merchantBaseinfo;
	private RadioButton radio1, radio2, radio3;
	private RelativeLayout radioGroupRel;
	/**
	 * True in normal use; changeRadio sets it to false while it checks a button, so the radio
	 * listeners still reload data but skip adapter.changeCheck and the scroll jump.
	 */
	private boolean changeFlag = true;
	/**
	 * Selects the query filter: 1 sends sfzt=1, 2 sends orderkey=createDate_desc, and 3 sends
	 * neither, so the server's default order applies.
	 */
	private int paramsType = 1;
	/**
	 * Number of the last page loaded. requestData resets it to 1, requestDataPage increments it
	 * before sending, and an error decrements it again.
	 */
	private int pageId = 1;
	private String merchantId;
	boolean loadEnable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoping);

		merchantId = getIntent().getStringExtra("merchantId");
		radioGroupRel = (RelativeLayout) findViewById(R.id.radioGroupRel);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					paramsType = 1;
					requestData(true);
					/** changeFlag 为 false 时由 changeRadio 触发，不再同步到适配器 */
					if (changeFlag) {
						adapter.changeCheck(R.id.radio1);
						// Position 2 is the position at which onScroll shows the floating radio
						// group, so the filter bar stays visible after switching.
						xlistView.setSelection(2);
					}
				}
			}
		});
		radio2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					paramsType = 2;
					requestData(true);
					if (changeFlag) {
						adapter.changeCheck(R.id.radio2);
						xlistView.setSelection(2);
					}
				}
			}
		});
		radio3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					paramsType = 3;
					requestData(true);
					if (changeFlag) {
						adapter.changeCheck(R.id.radio3);
						xlistView.setSelection(2);
					}
				}
			}
		});

		xlistView = (XListView) findViewById(R.id.xlistview);
		// Pull-to-refresh stays off; load-more is switched on only after a response returns a full
		// page.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				requestDataPage();
			}
		});
		xlistView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The floating radioGroupRel appears only while item 2 is the first visible row;
				// at every other scroll position it is hidden.
				if (firstVisibleItem == 2) {
					radioGroupRel.setVisibility(View.VISIBLE);
				} else {
					radioGroupRel.setVisibility(View.GONE);
				}

			}
		});

		// false means the first load shows no dialog and does not send singleList.
		requestData(false);

	}

	/**
	 * flag is true for a filter change: it shows the request dialog and adds singleList=true. Each
	 * call asks for page one with the current paramsType filter, and the response handler resets
	 * pageId.
	 */
	public void requestData(boolean flag) {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(flag, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("mid", merchantId);
		hashmap.put("pageSize", Globals.pageSize);
		if (paramsType == 1) {
			hashmap.put("sfzt", 1);
		} else if (paramsType == 2) {
			hashmap.put("orderkey", "createDate_desc");
		}
		if (flag) {
			hashmap.put("singleList", true);
		}
		utils.sendQequest("http://203.0.113.10/shop/customer/app/view_shop/products.shtml", "", hashmap,
				new ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						// Any response here is page one, so paging restarts from 1.
						pageId = 1;
						JSONObject json = JSONObject.parseObject(strResponse);
						products = json.getJSONArray("products");
						// The adapter is null only on the first response. That response also
						// provides the merchant objects, which initHead reads, so they must be
						// assigned before initHead runs. The header is added before setAdapter.
						if (adapter == null) {
							jsonObj = JSONObject.parseObject(strResponse);
							merchantEnterpriseInfo = jsonObj.getJSONObject("merchantEnterpriseInfo");
							merchantBaseinfo = jsonObj.getJSONObject("merchantBaseinfo");
							adapter = new ShopingAdapter(ShopingActivity.this, products);
							xlistView.addHeaderView(initHead());
							xlistView.setAdapter(adapter);
							// A short page means no more pages exist. For example, 7 products with
							// a pageSize of 10 turns load-more off, and exactly 10 keeps it on.
							if (products.size() < Globals.pageSize) {
								xlistView.setPullLoadEnable(false);
							} else {
								xlistView.setPullLoadEnable(true);
							}
							adapter.setListener(ShopingActivity.this);
						} else {
							adapter.update(products);
							if (products.size() < Globals.pageSize) {
								xlistView.setPullLoadEnable(false);
							} else {
								xlistView.setPullLoadEnable(true);
							}
						}
						xlistView.setFooterText(products.size());
					}

					@Override
					public void onRemoveListener() {

					}

					@Override
					public void onErrorResponese(ErrorCode error) {

					}
				});
	}

	/**
	 * Requests the next page with the same filter as the current paramsType. pageId is
	 * pre-incremented, so after page 1 this sends pageId=2.
	 */
	public void requestDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("mid", merchantId);
		hashmap.put("pageSize", Globals.pageSize);
		hashmap.put("pageId", ++pageId);
		hashmap.put("singleList", true);
		if (paramsType == 1) {
			hashmap.put("sfzt", 1);
		} else if (paramsType == 2) {
			hashmap.put("orderkey", "createDate_desc");
		}
		utils.sendQequest("http://203.0.113.10/shop/customer/app/view_shop/products.shtml", "", hashmap,
				new ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						JSONObject json = JSONObject.parseObject(strResponse);
						JSONArray arry = json.getJSONArray("products");
						if (arry != null) {
							// Appends to the same products array that requestData set, then pushes
							// the whole array to the adapter.
							products.addAll(arry);
							adapter.update(products);
							xlistView.setFooterText(arry.size());
							xlistView.stopLoadMore();
							// Only turns load-more off. It is turned back on only by a later
							// requestData that returns a full page.
							if (arry.size() < Globals.pageSize) {
								xlistView.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void onRemoveListener() {
						xlistView.stopLoadMore();
					}

					@Override
					public void onErrorResponese(ErrorCode error) {
						// Undoes the pre-increment so the next load-more asks for the same page
						// again.
						pageId--;
						xlistView.stopLoadMore();
					}
				});
	}

	/**
	 * Builds the list header from jsonObj and merchantBaseinfo, so it can only run after the first
	 * response has set them.
	 */
	private View initHead() {
		View view = View.inflate(getApplicationContext(), R.layout.adapter_shoping_info_top, null);
		ImageView background = (ImageView) view.findViewById(R.id.background);
		ImageView logoUrl = (ImageView) view.findViewById(R.id.logoUrl);
		logoUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				// Passes the whole first response as a string; ShopingDetailActivity parses it
				// back and reads the merchant objects.
				bd.putString("jsonObj", jsonObj.toJSONString());
				HelpUtils.gotoActivity(ShopingActivity.this, ShopingDetailActivity.class, bd);// 跳转微店店家信息
			}
		});
		TextView shopName = (TextView) view.findViewById(R.id.shopName);
		TextView salecount = (TextView) view.findViewById(R.id.salecount);
		TextView fanscount = (TextView) view.findViewById(R.id.fanscount);
		final TextView gz = (TextView) view.findViewById(R.id.gz);

		String backgroundUrl = merchantBaseinfo.getString("background");
		if (backgroundUrl != null && !backgroundUrl.equals("")) {
			// Only the background path goes through GlobalUtil.getImgUrl100_100. Logo paths are
			// appended to the host as they are.
			String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(backgroundUrl);
			ImageLoader.getInstance().displayImage(realUrl, background, Globals.picOptions);
		} else {
			background.setImageResource(R.drawable.beijing);
		}

		String logoStr;
		// Logo fallback order: logoUrl, then headimgurl, then the default icon when both are null
		// or empty.
		if (merchantBaseinfo != null) {
			logoStr = merchantBaseinfo.getString("logoUrl");
			if (logoStr != null && !logoStr.equals("")) {// BaseInfo logoUrl 不为空 显示该图
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + logoStr, logoUrl, Globals.picOptions);
			} else {
				String headImgUrl = merchantBaseinfo.getString("headimgurl");
				if (headImgUrl != null && !headImgUrl.equals("")) {// headimgurl 不为空 显示该图
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + headImgUrl, logoUrl, Globals.picOptions);
				} else {
					logoUrl.setImageResource(R.drawable.icon_default);// 头像全空显示默认图
				}
			}
		} else {
			logoUrl.setImageResource(R.drawable.icon_default);
		}

		shopName.setText(merchantBaseinfo.getString("shopName"));
		salecount.setText("销量 " + merchantBaseinfo.getString("salescount"));
		fanscount.setText("粉丝 " + merchantBaseinfo.getString("fanscount"));
		// fastjson's getBooleanValue gives false for a missing key, so a shop without the field
		// shows "+关注".
		boolean ifgz = merchantBaseinfo.getBooleanValue("favorites");
		/** 判断是否关注 */
		if (!ifgz) {
			gz.setText("+关注");
		} else {
			gz.setText("已关注");
		}
		/** 关注 */
		gz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean islogin = UserInfoUtils.isLogin(getApplicationContext());
				if (!islogin) {// 未登录先登录
					HelpUtils.gotoActivity(ShopingActivity.this, LoginActivity.class);
				} else {
					WebserviceUtil utils = WebserviceUtil.getInstance(ShopingActivity.this);
					utils.setDialogEnable(true, ShopingActivity.this);
					String merchant_id = merchantBaseinfo.getString("merchantId");
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 注:param name 要和后台接收字段一致
					params.put("merchantId", merchant_id);
					// The flag sent is the opposite of the current state: 1 when not followed, to
					// follow, and 0 when followed, to unfollow.
					params.put("gzFlag", merchantBaseinfo.getBooleanValue("favorites") ? 0 : 1);
					utils.sendQequest("http://203.0.113.10/shop/customer/app/praiseMerchant.shtml", "", params, new ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse, boolean success) {
							if (success) {// 成功更新视图
								// The local flag flips only on success, so the next tap sends the
								// opposite gzFlag and the label matches it.
								merchantBaseinfo.put("favorites", !merchantBaseinfo.getBooleanValue("favorites"));
								gz.setText(merchantBaseinfo.getBooleanValue("favorites") ? "已关注" : "+关注");
							}
						}

						@Override
						public void onRemoveListener() {
						}

						@Override
						public void onErrorResponese(ErrorCode error) {
						}
					});
				}
			}
		});
		return view;
	}

	@Override
	public void changeRadio(int id) {
		changeFlag = false;
		switch (id) {
		case R.id.radio1:
			radio1.setChecked(true);
			break;
		case R.id.radio2:
			radio2.setChecked(true);
			break;
		case R.id.radio3:
			radio3.setChecked(true);
			break;

		default:
			break;
		}
		// Restored so that later taps on the buttons sync the adapter again.
		changeFlag = true;
	}
}
