/*
 * Drives a checkout screen. It posts the passed cart item string to a checkout endpoint, takes the
 * default shipping address and the per-shop cart rows from the reply, and shows them in a list
 * under a header of address, delivery time, invoice and remark controls. Rows live in dataList as
 * PlaceOrderBean objects with OrderChildBean children, and updateData recomputes the payable total
 * from them after each load or change. Address, invoice and coupon screens are opened for a result
 * and merged back in onActivityResult, told apart by the three request codes. Submitting posts the
 * shipping, invoice and remark fields, plus a bonusAll object of full-cut and per-row point and
 * discount amounts, to the create endpoint.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.order.AddressManageActivity;
import com.elrenia.shop.activity.shop.order.ReceiptActivity;
import com.elrenia.shop.activity.shop.order.TotalOrder2Activity;
import com.elrenia.shop.adapter.shop.order.PlaceOrderAdapter;
import com.elrenia.shop.bean.customer.OrderChildBean;
import com.elrenia.shop.bean.customer.PlaceOrderBean;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.wheel.ShipTimeDialog;
import com.elrenia.shop.view.wheel.ShipTimeDialog.CheckBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * name 下单
 * 
 */
public class PlaceOrderActivity extends BaseActivity {
	private ListView listView;
	private PlaceOrderAdapter adapter;
	TextView total_money;
	TextView order_create;
	EditText remark;
	private View addressLin;
	/** 收货人、电话 **/
	private TextView nameMobile;
	/** 收货地址 **/
	private TextView addresstxt;
	/** 配送时间选择 **/
	private View paytype;
	private TextView typedetail;
	private View receipt;
	private TextView receipt_info;
	/**
	 * Request codes that onActivityResult uses to tell the address, invoice and coupon results
	 * apart, so they must stay distinct.
	 */
	private final int addressRequest = 0x111;
	private final int receiptRequest = 0x333;
	public final int COUPON_CODE = 0x444;
	/**
	 * Last scList array from the checkout reply, which getData turns into dataList.
	 */
	JSONArray jsonAry = null;
	/**
	 * Whole parsed reply from the latest requestData call.
	 */
	private JSONObject obj = null;
	/**
	 * Point and discount balances from the reply's balancea and balanceb, 0 before the reply
	 * arrives; they cap what getCanUserAMoney and getCanUserBMoney return.
	 */
	double totalAMoney = 0;
	double totalBMoney = 0;
	/**
	 * One bean per shop row, cleared and refilled by getData. The adapter and updateData read it,
	 * and the coupon branch of onActivityResult swaps it for a new list holding the same beans.
	 */
	List<PlaceOrderBean> dataList = new ArrayList<PlaceOrderBean>();
	/**
	 * Both this and mobileNum must be non-empty before the order button submits; they are filled
	 * from the default address or from the address screen's result.
	 */
	private String fullName = "";
	private String mobileNum = "";

	/** 省 **/
	private String province;
	/** 市 **/
	private String city;
	/** 县 **/
	private String county;
	/**
	 * Raw cart selection from the launching intent, sent unchanged to both the checkout and create
	 * endpoints.
	 */
	String items;
	/**
	 * Province, city, county and street joined by "-", for example "P-C-D-No. 5"; it is sent as
	 * shipAddr.
	 */
	private String shipAddr = "";

	/** 发票类型：0 公司，1 个人，2 无需发票 **/
	private String receiptType = "1";
	/** 发票内容（个人/公司名称） **/
	private String receiptContent = "";
	/** 发票抬头 **/
	private String receiptTitle = "";
	/** 配送时间 **/
	private String shipDay = "任意日期";

	private String paymentId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		items = getIntent().getStringExtra("items");
		
		System.out.println(items);
		listView = (ListView) findViewById(R.id.listView);
		total_money = (TextView) findViewById(R.id.total_money);
		order_create = (TextView) findViewById(R.id.order_create);
		// The header must be built before requestData runs, so that the address views and the
		// remark field exist when the reply is applied and when the order is submitted.
		View v = initTitle();
		// Added before setAdapter, which older ListView versions require for header views.
		listView.addHeaderView(v);
		adapter = new PlaceOrderAdapter(this, dataList);
		listView.setAdapter(adapter);
		// true turns on the request's loading dialog.
		requestData(true);
		order_create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the recipient name and phone are checked here; the address text itself is
				// not.
				if (!fullName.equals("") && !mobileNum.equals("")) {
					requestOrder();
				} else {
					CustomerToast.showToast(PlaceOrderActivity.this, "请填写收货地址、收货人姓名等信息！");
				}
			}
		});
	}

	/**
	 * Posts the fields from getCreateOrderParams to the create endpoint. On success it opens
	 * TotalOrder2Activity and finishes this screen, so Back does not return to a checkout that was
	 * already submitted.
	 */
	private void requestOrder() {
		UserInfoUtils.getUserId(getApplicationContext());
		WebserviceUtil util = WebserviceUtil.getInstance(getApplicationContext());
		util.setDialogEnable(true, this);
		util.sendQequest("http://203.0.113.10/shop/customer/app/order/create.shtml",
				"http://203.0.113.10/shop/customer/app/order/create.shtml", getCreateOrderParams(),
				new ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						if (success) {
							CustomerToast.showToast(getApplicationContext(), "下单成功！");
							HelpUtils.gotoActivity(PlaceOrderActivity.this, TotalOrder2Activity.class);
							finish();
						} else {
							CustomerToast.showToast(getApplicationContext(), "下单失败！");
						}
					}

					@Override
					public void onErrorResponese(ErrorCode error) {
						
					}

					@Override
					public void onRemoveListener() {
						
					}
				});
	}
	
	/**
	 * 获取创建订单参数
	 * 
	 * @return
	 */
	private HashMap<String, Object> getCreateOrderParams() {
		// The invoice fields keep their defaults until the invoice screen returns, and shipZip is
		// always empty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("receiptType",receiptType);
		params.put("receiptTitle",receiptTitle);
		params.put("receiptContent",receiptContent);
		// remark is the header's EditText, so initTitle must have run before this is called.
		params.put("remark",remark.getText().toString());
		params.put("shipZip",  "");
		params.put("shipMobile",  mobileNum);
		params.put("shipName", fullName);
		params.put("shipAddr", shipAddr);
		params.put("items",items);
		params.put("shipDay",shipDay);

		// Entries are keyed by row index and written by updateData for each row whose full-cut
		// threshold is passed.
		SparseArray<HashMap<String, Object>> spaAry = adapter.getShopBonus();
		JSONObject objJs = new JSONObject();

		String jmje_KEY = null;

		double jmje_VALUE = 0;
		// Each entry adds shopBonus_<cartId> mapped to its cut amount. A missing key or a zero
		// amount is left out, and a later entry with the same key overwrites an earlier one.
		if(spaAry.size()!=0){
			for (int i = 0; i < spaAry.size(); i++) {
				HashMap<String, Object> map = spaAry.valueAt(i);
				jmje_KEY = map.get("jmje_KEY") == null ? "" : map.get("jmje_KEY")
						.toString();
				jmje_VALUE = Double
						.parseDouble(map.get("jmje_VALUE") == null ? "0"
								: map.get("jmje_VALUE").toString());
				if (!jmje_KEY.equals("") && jmje_VALUE != 0) {
					objJs.put(jmje_KEY, jmje_VALUE);
				}
			}
		}
		// For each row, sums the children's point (jifen) and discount (zhekou) amounts. For
		// example, cartDetailId 7 with children using 2.5 and 1.5 points gives bonus_7_useAMoney =
		// 4.0. Zero sums are left out.
		for (int i = 0; i < dataList.size(); i++) {
			PlaceOrderBean bean = dataList.get(i);
			String CartDetailId = bean.getCartDetailId();
			String useAMoney_KEY = "bonus_" + CartDetailId + "_" + "useAMoney";
			String useBMoney_KEY = "bonus_" + CartDetailId + "_" + "useBMoney";
			List<OrderChildBean> childLists = bean.getChildList();
			double sumUseAMoney = 0;
			double sumUseBMoney = 0;
			for (int j = 0; j < childLists.size(); j++) {
				OrderChildBean childbean = childLists.get(j);
				double jifen = childbean.getJifen();
				sumUseAMoney = sumUseAMoney + jifen;
				double zhekou = childbean.getZhekou();
				sumUseBMoney = sumUseBMoney + zhekou;
			}
			if (sumUseAMoney != 0)
				objJs.put(useAMoney_KEY, sumUseAMoney);
			if (sumUseBMoney != 0)
				objJs.put(useBMoney_KEY, sumUseBMoney);

		}
		System.out.println("优惠参数:"+objJs.toString());
		// bonusAll is sent only when at least one amount was added.
		if (objJs != null && !objJs.isEmpty()) {
			System.out.println(objJs);
			params.put("bonusAll",objJs);
		}

		return params;
	}

	/**
	 * Inflates the list header, keeps its address, delivery time, invoice and remark views, and
	 * wires the three pickers. The address and invoice pickers report back through
	 * onActivityResult; the time picker reports through its callback.
	 */
	private View initTitle() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_place_order_top, null);
		addressLin = v.findViewById(R.id.addressLin);
		nameMobile = (TextView) v.findViewById(R.id.nickmobile);
		addresstxt = (TextView) v.findViewById(R.id.addressinfo);
		paytype = v.findViewById(R.id.paytype);
		typedetail = (TextView) v.findViewById(R.id.typedetail);
		// Shows the default shipDay until a time is picked.
		typedetail.setText("" + shipDay);
		receipt = v.findViewById(R.id.receipt);
		receipt_info = (TextView) v.findViewById(R.id.receipt_info);
		remark = (EditText) v.findViewById(R.id.remark);

		addressLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddressManageActivity.class);
				startActivityForResult(intent, addressRequest);
			}
		});
		paytype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShipTimeDialog dialog = new ShipTimeDialog(PlaceOrderActivity.this );
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				// The width is set after show, so that the dialog spans the screen width once its
				// window exists.
				dialog.getWindow().setLayout(
						UnitTools.getScreenWidth(getApplicationContext()),
						LayoutParams.WRAP_CONTENT);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCheckBack(new CheckBack() {

					@Override
					public void checkBack(int position,String value) {
						// The picked text becomes shipDay as it is, so this exact text is what the
						// order sends.
						shipDay = value;
						typedetail.setText(shipDay);
					}
				});
				dialog.show();
			}
		});
		receipt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ReceiptActivity.class);
				startActivityForResult(intent, receiptRequest);
			}
		});
		return v;
	}


	/**
	 * Posts uid and items to the checkout endpoint; flag switches the loading dialog. A
	 * successful, non-empty reply sets the default address, the balances and the rows, then
	 * refreshes the adapter and the total in that order, because updateData reads dataList.
	 */
	private void requestData(boolean flag) {
		String uid = UserInfoUtils.getUserId(getApplicationContext());
		WebserviceUtil util = WebserviceUtil.getInstance(getApplicationContext());
		util.setDialogEnable(flag, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("uid", uid);
		System.out.println(uid+":::"+items);
		params.put("items",items);
		util.sendQequest("http://203.0.113.10/shop/customer/app/checkout.shtml",
				"http://203.0.113.10/shop/customer/app/checkout.shtml", params,
				new ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						if (success) {
							if (strResponse == null || strResponse.equals("")) {
								CustomerToast.showToast(
										getApplicationContext(), "没有数据！");
							} else {
								System.out.println(strResponse+"");
								obj = JSONObject.parseObject(strResponse);
								JSONArray addresslist = obj.getJSONArray("addressList");

								// Only the first address with isDefault 1 is used. If there is
								// none, the name and phone stay empty and the order button refuses
								// to submit.
								if (addresslist != null
										&& !addresslist.equals("")
										&& addresslist.size() > 0) {
									JSONObject addObj = null;
									for (int i = 0; i < addresslist.size(); i++) {
										JSONObject add = addresslist
												.getJSONObject(i);
										// 0：非默认 ; 1：默认
										int isDefault = add
												.getInteger("isDefault");
										if (isDefault == 1) {
											addObj = add;
											break;
										}
									}
									if (addObj != null) {

										fullName = addObj
												.getString("fullname");
										mobileNum = addObj.getString("mobile");
										province = addObj
												.getString("province") == null ? ""
												: addObj.getString("province");
										city = addObj.getString("city") == null ? ""
												: addObj.getString("city");
										county = addObj.getString("county") == null ? ""
												: addObj.getString("county");
										String addressName = addObj
												.getString("address") == null ? ""
												: addObj.getString("address");

										// The display shows name and phone three spaces apart and
										// runs the address parts together, while shipAddr keeps
										// the parts split by "-".
										String nickMobile = fullName + "   "
												+ mobileNum;
										String addressInfo = province + city
												+ county + addressName;
										shipAddr = province + "-" + city + "-" + county + "-" + addressName;
										nameMobile.setText("收货人：" + nickMobile);
										addresstxt.setText(addressInfo);

									}

								}

								// 购物车json
								jsonAry = obj.getJSONArray("scList");

								String balancea = obj.getString("balancea") == null ? "0"
										: obj.getString("balancea");
								String b = obj.getString("balanceb") == null ? "0"
										: obj.getString("balanceb");
								// Double.parseDouble throws on a balance that is not numeric.
								totalAMoney = Double.parseDouble(balancea);
								totalBMoney = Double.parseDouble(b);

								// getData must fill dataList before adapter.update and
								// updateData(-1, null); passing -1 makes updateData only recompute
								// the total.
								getData(jsonAry);
								adapter.update(dataList);
								updateData(-1, null);
							}
						} else {
							CustomerToast.showToast(getApplicationContext(),
									"获取数据失败！");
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


	/**
	 * Balance from the last checkout reply, or 0 before the reply arrives.
	 */
	public double getTotalAMoney() {
		return totalAMoney;
	}

	public double getTotalBMoney() {
		return totalBMoney;
	}

	/**
	 * name:把购物车信息取出来存到dataList
	 * @param jsonAry
	 */
	private void getData(JSONArray jsonAry) {
		// A null array leaves the previous rows untouched; otherwise dataList is rebuilt from
		// scratch.
		if (jsonAry != null) {
			dataList.clear();
			for (int i = 0; i < jsonAry.size(); i++) {
				PlaceOrderBean pobean = new PlaceOrderBean();
				JSONObject obj = jsonAry.getJSONObject(i);
				// 商家名称
				String shopName = obj.getString("shopName");
				double totalMoney = obj.getDouble("totalMoney");
				// 积分    折扣 
				String sumUseAMoney = obj.getString("sumUseAMoney");
				String sumUseBMoney = obj.getString("sumUseBMoney");
				// Missing shipping counts as "0". A missing sumUseAMoney or sumUseBMoney leaves
				// its value at 0.
				String shipping = obj.getString("shipping") == null ? "0"	: obj.getString("shipping");
				String cartDetailId = obj.getString("cartDetailId");
				String productId = obj.getString("productId");
				JSONObject fullObj = obj.getJSONObject("fullCut");
				String cartId = obj.getString("cartId");
				String fullCut = "";
				// A fullCut object that is present is stored as its JSON text and turns full-cut
				// on for the row. When absent, the row gets "" and full-cut off, and updateData
				// skips it.
				if(fullObj != null) fullCut = fullObj.toJSONString();
				double sumUseAMoneyD = 0;
				double sumUseBMoneyD = 0;
				pobean.setBusiniessName(shopName);
				pobean.setSumMoney(totalMoney);
				if (sumUseAMoney != null)
					sumUseAMoneyD = Double
							.parseDouble(sumUseAMoney);
				// The server's per-shop sums are kept as JifenAll and ZheKou. The capped child
				// sums built below go to JifenUseAll and ZhekouUseAll, which are the values
				// updateData uses.
				pobean.setJifenAll(sumUseAMoneyD);
				if (sumUseBMoney != null)
					sumUseBMoneyD = Double
							.parseDouble(sumUseBMoney);
				pobean.setZheKou(sumUseBMoneyD);
				pobean.setYunfei(Double.parseDouble(shipping));
				pobean.setCartDetailId(cartDetailId);
				pobean.setProductId(productId);
				pobean.setFullCut(fullCut);
				if(fullCut.equals("")){
					pobean.setUseFullCut(false);
				}else{
					pobean.setUseFullCut(true);
				}
				
				pobean.setCartId(cartId);
				// 商品列表
				List<OrderChildBean> childlist = new ArrayList<OrderChildBean>();
				JSONArray detailList = obj.getJSONArray("detailList");
				double allUseAMoney = 0;
				double allUseBMoney = 0;
				for (int j = 0; j < detailList.size(); j++) {
					JSONObject childObj = detailList.getJSONObject(j);
					// 商品图片
					String defaultPicUrl = childObj.getString("defaultPicUrl");
					// 商品名称
					String customProName = childObj.getString("customProName");
					// 商品单价
					double unitPrice = childObj.getDoubleValue("unitPrice");
					// 商品数量
					int count = childObj.getIntValue("count");
					// 商品总价 = 单价* 数量
 					double priceAll = BigDecimalCompute.mul(unitPrice, count);
					// 使用积分（不超过总价减去折扣金额）
					double useAMoney = childObj.getDoubleValue("useAMoney");
					// 使用折扣金额
					double useBMoney = childObj.getDoubleValue("useBMoney");
					// 商品属性
					String productAttrs = childObj
							.getString("productAttrs") == null ? ""
							: childObj.getString("productAttrs");
					// The discount is summed as given, with no cap.
					allUseBMoney = allUseBMoney + useBMoney;
					
					// Points are capped at the item total less its discount. For example,
					// unitPrice 30 and count 2 give 60, and useBMoney 10 leaves 50, so a useAMoney
					// of 70 is cut to 50.
					double canuseAmoney = BigDecimalCompute.sub(priceAll, useBMoney);
					if(useAMoney >= canuseAmoney) useAMoney = canuseAmoney;
					allUseAMoney = allUseAMoney +useAMoney;
					// Replaces the raw attribute JSON with the joined attribute names for display.
					productAttrs = getProAttr(productAttrs);
					OrderChildBean orbean = new OrderChildBean();
					orbean.setImgUrl(defaultPicUrl);
					orbean.setProductName(customProName);
					orbean.setPriceOne(unitPrice);
					orbean.setCount(count);
					orbean.setJifen(useAMoney);
					orbean.setPriceAll(priceAll);
					orbean.setProAttr(productAttrs);
					orbean.setZhekou(useBMoney);
					childlist.add(orbean);

				}
				pobean.setChildList(childlist);
				pobean.setJifenUseAll(allUseAMoney);
				pobean.setZhekouUseAll(allUseBMoney);
				dataList.add(pobean);
			}

		}
	}

	/**
	 * Opens PlaceOrderCouponActivity for one child item. It passes the shop row's total, both
	 * balances, the item's current amounts, its two indexes (which come back in the result) and
	 * how much of each balance is still free for it. The result is handled in the COUPON_CODE
	 * branch of onActivityResult.
	 */
	public void checkCouponMoney(int childPosition,int parentId, OrderChildBean bean) {
		Intent intent = new Intent();
		intent.setClass(this, PlaceOrderCouponActivity.class);
		intent.putExtra("orderMoney", dataList.get(parentId).getSumMoney());
		intent.putExtra("totalAMoney", getTotalAMoney());
		intent.putExtra("totalBMoney", getTotalBMoney());
		intent.putExtra("useAMoney", bean.getJifen());
		intent.putExtra("useBMoney", bean.getZhekou());
		intent.putExtra("childPosition", childPosition);
		intent.putExtra("parentId", parentId);
		intent.putExtra("canUserAMoney", getCanUserAMoney(parentId,childPosition));
		intent.putExtra("canUserBMoney", getCanUserBMoney(parentId,childPosition));
		startActivityForResult(intent, COUPON_CODE);

	}
	
	/**
	 * 获取可使用积分
	 * @param parentId
	 * @param position
	 * @return
	 */
	private double getCanUserAMoney(int parentId,int position) {
		// With no rows, 0 is returned without reading the balance.
		if(dataList == null || dataList.size() == 0) return 0.00d;
		
		double all = 0;
		for (int i = 0; i < dataList.size(); i++) {
			PlaceOrderBean bean = dataList.get(i);
			List<OrderChildBean> childList = bean.getChildList();
			for (int j = 0; j < childList.size(); j++) {
				OrderChildBean childbean = childList.get(j);
				// Skips only the chosen item, so its own current amount stays available to it. For
				// example, a balance of 100 with other items using 30 and 20 leaves 50.
				if(parentId != i||position != j){
					all = BigDecimalCompute.add(all, childbean.getJifen());
				}
			}
		}
		return BigDecimalCompute.sub(getTotalAMoney(), all);
	}
	
	/**
	 * 获取可使用折扣
	 * @param parentId
	 * @param position
	 * @return
	 */
	private double getCanUserBMoney(int parentId,int position) {
		// With no rows, 0 is returned without reading the balance.
		if(dataList == null || dataList.size() == 0) return 0.00d;
		
		double all = 0;
		for (int i = 0; i < dataList.size(); i++) {
			PlaceOrderBean bean = dataList.get(i);
			List<OrderChildBean> childList = bean.getChildList();
			for (int j = 0; j < childList.size(); j++) {
				OrderChildBean childbean = childList.get(j);
				
				// Same rule as for points: every item except the chosen one reduces the discount
				// balance.
				if(parentId != i||position != j){
					all = BigDecimalCompute.add(all, childbean.getZhekou());
				}

			}
		}
		
		return BigDecimalCompute.sub(getTotalBMoney(), all);
	}

	/**
	 * 提取商品属性
	 * 
	 * @param productAttrs
	 * @return
	 */
	public String getProAttr(String productAttrs) {

		String proAttr = "";
		// Joins each ggxhzbName with a full-width dash and puts none after the last, so the names
		// Red and XL give "Red－XL". Null or empty input, or an empty array, gives "", and a
		// missing name adds the text "null".
		if (productAttrs == null || productAttrs.equals("")) {

			return proAttr;
		} else {
			JSONArray attrs = JSONArray.parseArray(productAttrs);

			if (attrs != null && attrs.size() > 0) {
				for (int i = 0; i < attrs.size(); i++) {
					JSONObject attrsObj = attrs.getJSONObject(i);
					String ggxhzbName = attrsObj.getString("ggxhzbName");
					if (i == attrs.size() - 1) {
						proAttr += ggxhzbName;
					} else {
						proAttr += ggxhzbName + "－";
					}
				}
			}
			return proAttr;
		}
	}
	
	/**
	 * An orderPosition of 0 or more swaps placeOrderBean in at that row and refreshes the adapter;
	 * -1 only recomputes. The total is each row's amount after its full-cut plus shipping, summed
	 * over all rows, less all capped points and discounts.
	 */
	public void updateData(int orderPosition,PlaceOrderBean placeOrderBean){
		
		if(orderPosition >= 0){
			dataList.remove(orderPosition);
			dataList.add(orderPosition, placeOrderBean);
			adapter.update(dataList);
		}
		
		double allprice = 0;;
		double allJifen= 0;;
		double allzhekou = 0;;
		for (int i = 0; i < dataList.size(); i++) {
			PlaceOrderBean pbean = dataList.get(i);
			double sumMoney = pbean.getSumMoney();
			String fullcut = pbean.getFullCut();
			double yunfei = pbean.getYunfei();
			double relsumMoney = sumMoney;
			// The cut applies only when the row has full-cut data, its flag is on, zje is non-zero
			// and the row amount is strictly above zje. With zje 100 and jmje 20, a row of 120
			// becomes 100, while a row of exactly 100 stays 100.
			if(!fullcut.equals("")){
				boolean isfullCut = pbean.isUseFullCut();
				if(isfullCut){
					JSONObject fullcutObj = JSONObject.parseObject(fullcut);
					fullcutObj.getString("mjmc").trim();
					double jmje = fullcutObj.getDouble("jmje");
					double zje = fullcutObj.getDoubleValue("zje");
					if(zje != 0){
						if(relsumMoney > zje && jmje != 0){
							relsumMoney = BigDecimalCompute.sub(relsumMoney, jmje);
							// the order gets every full-cut counted here, also of rows not drawn yet
							HashMap<String, Object> maps = new HashMap<String, Object>();
							maps.put("jmje_KEY", "shopBonus_" + pbean.getCartId());
							maps.put("jmje_VALUE", jmje);
							// Keyed by row index, so recomputing overwrites the same slot instead
							// of adding a second entry.
							adapter.getShopBonus().put(i, maps);
						}	
					}
				}
			}
			
			double  all = BigDecimalCompute.add(relsumMoney, yunfei);
			allprice = BigDecimalCompute.add(allprice, all);
			double jifenall = pbean.getJifenUseAll();
			double zhekouall = pbean.getZhekouUseAll();
			allJifen = BigDecimalCompute.add(allJifen, jifenall) ;
			allzhekou = BigDecimalCompute.add(allzhekou, zhekouall);
		}
		// For example, one row of 100 after the cut with shipping 10, points 5 and discount 3
		// gives 110 − 5 − 3 = 102, shown as "¥ 102.0" because a double is turned straight into
		// text.
		allprice = BigDecimalCompute.sub(BigDecimalCompute.sub(allprice, allJifen),allzhekou) ;
		total_money.setText("¥ "+allprice);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The AddressObj JSON is read the same way as the default address in requestData,
		// replacing the name, phone and shipAddr.
		if (requestCode == addressRequest) {
			if (resultCode == RESULT_OK) {
				String jsonObj = data.getStringExtra("AddressObj");
				JSONObject editObj = JSONObject.parseObject(jsonObj);
				// 收件人
				fullName = editObj.getString("fullname");
				// 收件人手机号
				mobileNum = editObj.getString("mobile");

				province = editObj.getString("province") == null ? "" : editObj
						.getString("province");
				city = editObj.getString("city") == null ? "" : editObj
						.getString("city");

				// 县/区
				county = editObj.getString("county") == null ? "" : editObj
						.getString("county");
				// 详细地址
				String addressName = editObj.getString("address") == null ? ""
						: editObj.getString("address");
				String nickMobile = fullName + "   " + mobileNum;
				String addressInfo = province + city + county + addressName;
				shipAddr = province + "-" + city + "-" + county + "-" + addressName;
				nameMobile.setText("收货人：" + nickMobile);
				addresstxt.setText(addressInfo);
			}
		} else if (requestCode == receiptRequest) {
			if (resultCode == RESULT_OK) {
				receiptType = data.getStringExtra("receiptType");
				// Type "2" only changes the label. Types "1" and "0" also take the content and
				// title, and show personal or company with the content on a second line.
				if (receiptType.equals("2")) {
					receipt_info.setText("无需发票");
				} else {
					receiptContent = data.getStringExtra("receiptContent");
					receiptTitle = data.getStringExtra("receiptTitle");
					if (receiptType.equals("1")) {
						receipt_info.setText("个人" + "\n" + receiptContent);
					} else if (receiptType.equals("0")) {
						receipt_info.setText("公司" + "\n" + receiptContent);

					}
				}
			}
		}else if(requestCode == COUPON_CODE){
			if(resultCode == RESULT_OK){

				// The indexes echo what checkCouponMoney sent; -1 means one is missing, and the
				// result is dropped.
				int parentId= data.getIntExtra("parentId", -1);
				int childPosition= data.getIntExtra("childPosition", -1);
				String useAmoney = data.getStringExtra("useAmoney");
				String useBmoney = data.getStringExtra("useBmoney");
				if(parentId == -1 || childPosition == -1) return;
				PlaceOrderBean bean = dataList.get(parentId);
				List<OrderChildBean> childList = bean.getChildList();
				OrderChildBean childBean = childList.get(childPosition);
				// A missing amount sets that amount to 0 for the item. The child bean is changed
				// in place, so its row already holds the update.
				if(useAmoney != null){
					double useAmoneyD = Double.parseDouble(useAmoney);
					childBean.setJifen(useAmoneyD);
				}else{
					childBean.setJifen(0.0d);
				}
				if(useBmoney != null){
					double useBmoneyD = Double.parseDouble(useBmoney);
					childBean.setZhekou(useBmoneyD);
				}else{
					childBean.setZhekou(0.0d);
				}
				dataList.remove(parentId);
				dataList.add(parentId, bean);
				// Every row's use totals are recomputed from its children, because updateData
				// reads JifenUseAll and ZhekouUseAll, not the children themselves.
				List<PlaceOrderBean> newDataList = new ArrayList<PlaceOrderBean>();
				for (PlaceOrderBean orbean : dataList) {
					List<OrderChildBean> listChild = orbean.getChildList();
					double allUseAMoney = 0;
					double allUseBMoney = 0;
					for (int i = 0; i < listChild.size(); i++) {
						OrderChildBean chilbean = listChild.get(i);
						double useAMoney = chilbean.getJifen();
						allUseAMoney = allUseAMoney + useAMoney;
						double useBMoney = chilbean.getZhekou();
						allUseBMoney = allUseBMoney + useBMoney;
					}
					orbean.setJifenUseAll(allUseAMoney);
					orbean.setZhekouUseAll(allUseBMoney);
					newDataList.add(orbean);
				}
				adapter.update(newDataList);
				// updateData still reads the old dataList here. This works because newDataList
				// holds the same beans in the same order.
				updateData(-1, null);
				dataList = newDataList;
			}
		}
	}

}
