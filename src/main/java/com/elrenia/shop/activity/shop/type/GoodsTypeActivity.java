/*
 * Shows a paged product list for a category id, a tag name or a search keyword, picked by the type
 * extra, with sort tabs, a price-order popup and a filter popup. Every load goes through
 * reqeustData, which fetches page one and replaces the results, or reqeustPageData, which fetches
 * the next page and appends it. Both share pageId, sortString, the chosen filters in types and the
 * typeAry result array. Responses go to MyListAdapter, whose single row holds a grid filled by
 * GoodsTypeAdapter. The first load is issued at the end of onCreate.
 */
package com.elrenia.shop.activity.shop.type;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.tab3.GoodsTypeAdapter;
import com.elrenia.shop.bean.customer.GoodsTypeBean;
import com.elrenia.shop.popupDialog.ChoicePopupWindow;
import com.elrenia.shop.popupDialog.ShowPopPriceWindow;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品类型
 * 
 * 
 */
public class GoodsTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Root view that the filter popup is shown over.
	 */
	private View container;
	private RadioGroup group;
	private MyListAdapter adapter;
	private JSONObject jsonObject;
	private XListView mxlist;
	private TextView titletxt;
	/**
	 * Current result rows. A first-page response replaces this array and load-more appends to it;
	 * the list adapter gets it through update.
	 */
	JSONArray typeAry;

	private String typeId = "";
	private String title = "";
	// 标识--1.分类id 0.标签名 其他.搜索关键词
	int type = 1;
	private TextView text_price;
	private TextView text_more;
	int currentPosition = 0;// 当前选中的排序按钮
	/**
	 * Page number of the last request. reqeustData resets it to 1 and load-more advances it.
	 */
	int pageId = 1;
	/**
	 * Sort key of the last request. Refresh and load-more reuse it, so paging keeps a price order
	 * or the tab order.
	 */
	String sortString ="";
	/**
	 * Filter choices from the filter popup. Each one with a non-empty value is sent as an extra
	 * request parameter keyed by its typeid.
	 */
	volatile List<GoodsTypeBean> types = new ArrayList<GoodsTypeBean>();
	/**
	 * Holds the response that was current the first time the filter popup opened. Every later
	 * opening reuses it, so the filter menu is always built from that response.
	 */
	JSONObject typeObj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstype);
		// The extras bundle and its type entry must be present. The type picks which query
		// parameter is sent.
		this.type = getIntent().getExtras().getInt("type");
		title = getIntent().getExtras().getString("title");
		// The id extra is read only in category mode; the other modes query by title.
		if (type == 1) {
			typeId = getIntent().getExtras().getString("id");
		}
		container = findViewById(R.id.goodstype_container);
		titletxt = (TextView) findViewById(R.id.title_txt);
		mxlist = (XListView) findViewById(R.id.goodstype_xlist);
		group = (RadioGroup) findViewById(R.id.goodstype_group);
		text_price = (TextView) findViewById(R.id.goodstype_4);
		text_more = (TextView) findViewById(R.id.goodstype_5);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = 0;
				switch (checkedId) {
				case R.id.goodstype_1:
					position = 0;
					break;
				case R.id.goodstype_2:
					position = 1;
					break;
				case R.id.goodstype_3:
					position = 2;
					break;
				default:
					break;
				}
				// Tapping the tab that is already selected does not reload. A change stores the
				// new position before getSortKey reads it, so the second tab gives position 1 and
				// clickCount_desc.
				if (currentPosition != position) {
					currentPosition = position;
					reqeustData(getSortKey(), true);
				}
			}
		});
		text_price.setOnClickListener(this);
		text_more.setOnClickListener(this);
		titletxt.setText(title);
		mxlist.setPullLoadEnable(true);
		mxlist.setPullRefreshEnable(true);
		// 设置监听器
		mxlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 重新请求数据
				pageId = 1;
				// Refresh goes back to page one with the last sort key, so a price order chosen
				// from the popup is kept. No loading dialog is shown for pull gestures.
				if (sortString != null) {
					reqeustData(sortString, false);
				} else {
					reqeustData(getSortKey(), false);
				}
			}

			@Override
			public void onLoadMore() {
				// 加载分页数据
				reqeustPageData(sortString);
			}
		});
		adapter = new MyListAdapter(this, typeAry);
		mxlist.setAdapter(adapter);
		// currentPosition already starts at 0, so this check causes no request. The explicit call
		// on the next line does the first load.
		group.check(R.id.goodstype_1);// 初始化默认的选项
		reqeustData(getSortKey(), true);
	}

	/**
	 * Loads page one with the given sort and the active filters and replaces typeAry; diaflag
	 * turns the loading dialog on or off. The sort is stored in sortString so later refresh and
	 * paging repeat it.
	 */
	private void reqeustData(String sort, boolean diaflag) {
		sortString = sort;
		pageId = 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (type == 1) {
			params.put("typeid", typeId);
		} else if (type == 0) {
			params.put("tagname", title);
		} else {
			params.put("keyword", title);
		}
		params.put("pageId", pageId);
		params.put("pageSize", Globals.pageSize);
		params.put("sort", sort);
		// Sends only filters that have a value, each under its own typeid key, next to the fixed
		// paging and sort parameters.
		if (types != null && types.size() > 0) {
			for (int i = 0; i < types.size(); i++) {
				GoodsTypeBean bean = types.get(i);
				if (!bean.getTypeValue().equals("")) {
					params.put(bean.getTypeid(), bean.getTypeValue().toString());
				}
			}
		}
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(diaflag, this);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/indexType.shtml",
				"http://203.0.113.10/shop/customer/app/indexType.shtml",
				params, new WebserviceUtil.ResponeseListener() {
					@Override
					public void onRemoveListener() {
						mxlist.stopRefresh();
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						mxlist.stopRefresh();
					}

					@Override
					public void onResultResponese(final String strResponse,
							boolean success) {
						mxlist.stopRefresh();
						System.out.println(strResponse);
						// A failed response leaves the previous results on screen.
						if (!success) {
							return;
						}
						jsonObject = JSONObject.parseObject(strResponse);
						// The old array is emptied before the new rows replace it.
						if (typeAry != null)
							typeAry.clear();

						typeAry = jsonObject.getJSONArray("rows");
						// When the response has no rows entry, the footer shows a zero count and
						// paging stops.
						if (typeAry == null) {
							mxlist.setFooterText(0);
							mxlist.setPullLoadEnable(false);
						} else {
							// A short page means there is no more data. With a page size of 10, 7
							// rows turn load-more off and 10 rows keep it on.
							if (typeAry.size() < Globals.pageSize) {
								mxlist.setPullLoadEnable(false);
							} else {
								mxlist.setPullLoadEnable(true);
							}
							mxlist.setFooterText(typeAry.size());
						}
						adapter.update(typeAry);
						// Scrolls back to the top, since the content is a new first page.
						mxlist.setSelectionAfterHeaderView();
					}
				});
	}

	/**
	 * Appends the next page to typeAry. It relies on typeAry having been set by reqeustData.
	 * pageId advances before sending and goes back on error; only reqeustData resets it to 1.
	 */
	private void reqeustPageData(String sort) {
		sortString = sort;
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (type == 1) {
			params.put("typeid", typeId);
		} else if (type == 0) {
			params.put("tagname", title);
		} else {
			params.put("keyword", title);
		}
		pageId++;
		params.put("pageId", pageId);
		params.put("pageSize", Globals.pageSize);
		params.put("sort", sort);
		if (types != null && types.size() > 0) {
			for (int i = 0; i < types.size(); i++) {
				GoodsTypeBean bean = types.get(i);
				if (!bean.getTypeValue().equals("")) {
					params.put(bean.getTypeid(), bean.getTypeValue().toString());
				}
			}
		}
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(false, this);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/indexType.shtml",
				"http://203.0.113.10/shop/customer/app/indexType.shtml",
				params, new WebserviceUtil.ResponeseListener() {
					@Override
					public void onRemoveListener() {
						mxlist.stopLoadMore();
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						pageId--;
						mxlist.stopLoadMore();
					}

					@Override
					public void onResultResponese(final String strResponse,
							boolean success) {
						mxlist.stopLoadMore();
						System.out.println(strResponse);
						// Only a null parse result stops processing here.
						jsonObject = JSONObject.parseObject(strResponse);
						if (jsonObject == null) {
							return;
						}
						JSONArray jsonary = jsonObject.getJSONArray("rows");
						if (jsonary == null) {
							mxlist.setFooterText(0);
						} else {
							mxlist.setFooterText(jsonary.size());
							// New rows are added to the shared array, so the grid shows every page
							// loaded so far.
							typeAry.addAll(jsonary);
						}
						adapter.update(typeAry);
					}
				});
	}

	/**
	 * Puts all results into one list row that holds a grid. The XListView supplies the pull
	 * gestures and the grid lays out the products.
	 */
	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		JSONArray jsonAry;
		GoodsTypeAdapter adapter;

		public MyListAdapter(Context mContext, JSONArray jsonAry) {
			this.mContext = mContext;
			this.jsonAry = jsonAry;
		}

		public void update(JSONArray jsonAry) {
			this.jsonAry = jsonAry;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One row whenever there is data, and none when the array is null.
			return jsonAry == null ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.adapter_goodstype_list, position);
			GridView gridview = (GridView) holder.getView(R.id.goodstype_grid);
			// The grid adapter is created on the first getView; after that it only receives the
			// new array.
			if (adapter == null) {
				adapter = new GoodsTypeAdapter(mContext, jsonAry);
				gridview.setAdapter(adapter);
			} else {
				adapter.update(jsonAry);
			}
			return holder.getConvertView();
		}
	}

	/**
	 * Maps the tab position to the server sort key: 0 is newest first, 1 most clicked, 2 best
	 * selling. Any other value gives an empty key.
	 */
	private String getSortKey() {
		String str = "";
		switch (currentPosition) {
		case 0:
			str = "createDate_desc";
			break;
		case 1:
			str = "clickCount_desc";
			break;
		case 2:
			str = "salesCount_desc";
			break;
		default:
			break;
		}
		return str;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.goodstype_4: {
			ShowPopPriceWindow price = new ShowPopPriceWindow(this);
			int i = (int) (UnitTools.getScreenWidth(getApplicationContext()) * 0.1);
			// Opens the price popup just below the sort tabs.
			price.showAsDropDown(group, 0, 0);
			price.setSelectCallBack(new ShowPopPriceWindow.SelectCallBack() {
				@Override
				public void callBackSate(int type) {
					String pricesort;
					// Choice 0 sorts by price ascending and shows the ascending icon; any other
					// choice sorts descending.
					if (type == 0) {
						pricesort = "price_asc";
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								null, null, getResources().getDrawable(
										R.drawable.shop_sort_asc), null);
					} else {
						pricesort = "price_desc";
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								null, null, getResources().getDrawable(
										R.drawable.shop_sort_desc), null);
					}
					// Going through reqeustData sets sortString to the price key, so refresh and
					// paging keep it. currentPosition does not change.
					reqeustData(pricesort, true);
				}
			});
		}
			break;
		case R.id.goodstype_5: {
			if (typeObj == null) {
				typeObj = jsonObject;
			}
			ChoicePopupWindow pop = new ChoicePopupWindow(this);
			pop.show(container, typeObj, types);
			pop.setChoiceCheckCallback(new ChoicePopupWindow.ChoiceCheckCallback() {
				@Override
				public void checkChoice(List<GoodsTypeBean> menuList) {
					// Replaces the whole filter list with the popup's choices, then reloads page
					// one with the current sort.
					types.clear();
					for (GoodsTypeBean bean : menuList) {
						types.add(bean);
					}
					reqeustData(sortString, true);
				}
			});
		}
			break;
		default:
			break;
		}
	}
}
