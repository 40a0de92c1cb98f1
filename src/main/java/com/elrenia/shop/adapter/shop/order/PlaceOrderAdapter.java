/*
 * Binds each shop group of an order being placed to one list row, showing the shop name, shipping,
 * an optional full-reduction offer, the payable total and a nested grid of the group's goods. The
 * row total is the group's sum, minus the reduction when the bean's flag allows it and the
 * threshold is passed, plus shipping, minus the points and coupon amounts. Toggling a row's
 * checkbox writes the flag into the bean and hands it to the activity's updateData. Reductions
 * that are applied are recorded in shopBonus, keyed by row position, which the activity can read
 * through getShopBonus; update clears it together with the list.
 */
package com.elrenia.shop.adapter.shop.order;

import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.PlaceOrderActivity;
import com.elrenia.shop.bean.customer.OrderChildBean;
import com.elrenia.shop.bean.customer.PlaceOrderBean;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.view.ForListGridView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class PlaceOrderAdapter extends BaseAdapter {

	/**
	 * Held as the concrete activity type, not a plain Context, because the checkbox listener calls
	 * its updateData.
	 */
	private PlaceOrderActivity context;
	List<PlaceOrderBean> dataList;
	DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Per-row discount records keyed by adapter position; each map pairs a "..._KEY" entry naming
	 * the parameter (for example "shopBonus_" plus the cart id) with a "..._VALUE" entry holding
	 * the amount.
	 */
	SparseArray<HashMap<String, Object>> shopBonus = new SparseArray<HashMap<String, Object>>();

	public PlaceOrderAdapter(PlaceOrderActivity context,
			List<PlaceOrderBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		shopBonus.clear();
	}

	public void update(List<PlaceOrderBean> dataList) {
		// Positions in the old records would point at rows of the new list, so the records are
		// dropped together with it.
		this.dataList = dataList;
		// 清空bonus和满减数据
		shopBonus.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers must index dataList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 组装订单的Item
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler viewHodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_place_order, null);
			viewHodler = new ViewHodler();
			viewHodler.business = (TextView) convertView
					.findViewById(R.id.business);
			viewHodler.goodsGrid = (ForListGridView) convertView
					.findViewById(R.id.goodsGrid);
			viewHodler.yhRel = (RelativeLayout) convertView
					.findViewById(R.id.yhRel);
			viewHodler.order_yunfei = (TextView) convertView
					.findViewById(R.id.order_yunfei);
			viewHodler.mjmc = (TextView) convertView.findViewById(R.id.mjmc);
			viewHodler.sumMoney = (TextView) convertView
					.findViewById(R.id.order_sumMoney);

			viewHodler.order_sumcoupon = (TextView) convertView
					.findViewById(R.id.order_sumcoupon);
			viewHodler.order_sumcoupon.getPaint().setFlags(viewHodler.order_sumcoupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			viewHodler.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// Detach first: on a recycled row the previous listener, bound to another position, would
		// otherwise fire on setChecked below and overwrite that other row's bean.
		viewHodler.checkbox.setOnCheckedChangeListener(null);

		PlaceOrderBean bean = dataList.get(position);

		bean.getCartDetailId();
		bean.getProductId();
		String shopName = bean.getBusiniessName();
		viewHodler.business.setText(shopName);

		double yunfei = bean.getYunfei();
		// A zero fee shows the free-shipping label; any other fee is appended as a raw double, so
		// 8.5 shows as "¥ 8.5" and df is not applied.
		if (yunfei == 0) {
			viewHodler.order_yunfei.setText("全国包邮");

		} else {
			viewHodler.order_yunfei.setText("¥ " + yunfei);
		}

		boolean usefullCut = bean.isUseFullCut();
		viewHodler.checkbox.setChecked(usefullCut);
		viewHodler.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						buttonView.setChecked(isChecked);

						System.out.println(isChecked + "");
						// The bean is looked up again by the position captured at bind time, and
						// the activity is given it to recompute the order totals.
						PlaceOrderBean bean = dataList.get(position);
						bean.setUseFullCut(isChecked);

						// 更新总数据
						context.updateData(position, bean);
					}
				});

		String fullCut = bean.getFullCut();
		double sumMoney = bean.getSumMoney();
		double relsumMoney = sumMoney;
		// An empty fullCut string means the shop has no offer and hides the offer row; fullCut
		// itself must be non-null.
		if (!fullCut.equals("")) {
			if (usefullCut) {
				JSONObject fullcutObj = JSONObject.parseObject(fullCut);

				viewHodler.yhRel.setVisibility(View.VISIBLE);

				String mjmc = fullcutObj.getString("mjmc").trim();
				double jmje = fullcutObj.getDouble("jmje");
				double zje = fullcutObj.getDoubleValue("zje");

				if (mjmc != null && !mjmc.equals("")) {
					viewHodler.mjmc.setText(mjmc);
				}

				// The reduction needs a nonzero threshold and a sum strictly above it: sum 120,
				// zje 100, jmje 10 gives 110, while a sum of exactly 100 gets nothing.
				if (zje != 0) {
					if (relsumMoney > zje) {
						if (jmje != 0) {
							// 满足满减
							relsumMoney = BigDecimalCompute.sub(relsumMoney,
									jmje);
							HashMap<String, Object> maps = new HashMap<String, Object>();
							String cartId = bean.getCartId();
							maps.put("jmje_KEY", "shopBonus_" + cartId);
							maps.put("jmje_VALUE", jmje);

							// put replaces any earlier record for this position, so rebinding the
							// same row does not add a second entry.
							shopBonus.put(position, maps);
						}
					}
				}

				viewHodler.order_sumcoupon.setVisibility(View.VISIBLE);
			} else {
				viewHodler.order_sumcoupon.setVisibility(View.GONE);
			}
		} else {
			viewHodler.yhRel.setVisibility(View.GONE);
			viewHodler.order_sumcoupon.setVisibility(View.GONE);
		}

		double allaMoney = bean.getJifenUseAll();
		double allBmoney = bean.getZhekouUseAll();

		// Continuing the example: 110 plus shipping 8 gives 118, then points 5 and coupon 3 are
		// subtracted, leaving 110.
		relsumMoney = BigDecimalCompute.add(relsumMoney, yunfei);

		System.out.println("allaMoney:" + allaMoney + ";allBmoney:" + allBmoney);

		relsumMoney = BigDecimalCompute.sub(relsumMoney, allaMoney);
		relsumMoney = BigDecimalCompute.sub(relsumMoney, allBmoney);

		// The deductions are appended in parentheses only when they are nonzero.
		String relSumText = "¥ " + relsumMoney;
		if (allaMoney != 0) {
			relSumText = relSumText + " (积分:" + allaMoney + ")";
		}

		if (allBmoney != 0) {
			relSumText = relSumText + " (优惠券:" + allBmoney + ")";
		}

		viewHodler.sumMoney.setText(relSumText);

		viewHodler.order_sumcoupon.setVisibility(View.GONE);

		List<OrderChildBean> detailList = bean.getChildList();
		// A new goods adapter is built on every bind and given the row position.
		GoodsPlaceOrderGridAdapter goodsAdapter = new GoodsPlaceOrderGridAdapter(
				context, detailList, position);
		viewHodler.goodsGrid.setAdapter(goodsAdapter);
		return convertView;
	}

	class ViewHodler {
		TextView business;
		ForListGridView goodsGrid;
		CheckBox checkbox;

		RelativeLayout yhRel;
		TextView order_yunfei;
		TextView mjmc;
		TextView sumMoney;
		TextView order_sumcoupon;
	}

	public SparseArray<HashMap<String, Object>> getShopBonus() {
		// Returns the live array, so the caller sees later binds and clears.
		return shopBonus;
	}

	//计算总价
	private double getPriceByResult(JSONObject obj, final int position,
			View yhRel, TextView mjmcTxt) {
		// Same reduction rule as getView, but read from a JSON object: totalMoney is the sum,
		// fullCut is an object that is absent when there is no offer, and sumUseAMoney and
		// sumUseBMoney are the requested points and B amounts.
		double sumMoney = obj.getDouble("totalMoney");
		double relsumMoney = sumMoney;

		double sumUseAMoney = obj.getDoubleValue("sumUseAMoney");
		double sumUseBMoney = obj.getDoubleValue("sumUseBMoney");// b红包

		JSONObject fullCut = obj.getJSONObject("fullCut");
		if (fullCut != null) {
			yhRel.setVisibility(View.VISIBLE);

			String mjmc = fullCut.getString("mjmc").trim();
			double jmje = fullCut.getDouble("jmje");
			double zje = fullCut.getDoubleValue("zje");

			if (mjmc != null && !mjmc.equals("")) {
				mjmcTxt.setText(mjmc);
			}

			if (zje != 0) {
				if (relsumMoney > zje) {
					if (jmje != 0) {
						// 满足满减
						relsumMoney = BigDecimalCompute.sub(relsumMoney, jmje);
						HashMap<String, Object> maps = new HashMap<String, Object>();
						String cartId = obj.getString("cartId");
						maps.put("jmje_KEY", "shopBonus_" + cartId);
						maps.put("jmje_VALUE", jmje);

						shopBonus.put(position, maps);
					}
				}
			}
		} else {
			yhRel.setVisibility(View.GONE);
		}

		String cartDetailId = obj.getString("cartDetailId");
		// 使用B红包，最多抵扣总价的15%
		double bQuanLimit = BigDecimalCompute.mul(sumMoney, 0.15);
		if (sumUseBMoney > bQuanLimit) {
			relsumMoney = BigDecimalCompute.sub(relsumMoney, bQuanLimit);

			// Merges into the row's existing record so that a reduction entry and a B entry can
			// coexist under one position.
			HashMap<String, Object> map = shopBonus.get(position);
			if (map != null) {
				map.put("useBMoney_KEY", "bonus_" + cartDetailId + "_useBMoney");
				map.put("useBMoney_VALUE", bQuanLimit);
			} else {
				HashMap<String, Object> newMap = new HashMap<String, Object>();
				newMap.put("useBMoney_KEY", "bonus_" + cartDetailId
						+ "_useBMoney");
				newMap.put("useBMoney_VALUE", bQuanLimit);

				shopBonus.put(position, newMap);
			}

		} else if (sumUseBMoney != 0) {
			relsumMoney = BigDecimalCompute.sub(relsumMoney, sumUseBMoney);

			HashMap<String, Object> map = shopBonus.get(position);
			if (map != null) {
				map.put("useBMoney_KEY", "bonus_" + cartDetailId + "_useBMoney");
				map.put("useBMoney_VALUE", sumUseBMoney);
			} else {
				HashMap<String, Object> newMap = new HashMap<String, Object>();
				newMap.put("useBMoney_KEY", "bonus_" + cartDetailId
						+ "_useBMoney");
				newMap.put("useBMoney_VALUE", sumUseBMoney);

				shopBonus.put(position, newMap);
			}
		}

		if (sumUseAMoney != 0) {
			double useAMoney = sumUseAMoney;
			// Points are capped at what remains, so the total never goes below zero: with 25
			// remaining and 40 points requested, 25 is used and the total becomes 0.
			if (sumUseAMoney > relsumMoney) {
				useAMoney = relsumMoney;
			}
			relsumMoney = BigDecimalCompute.sub(relsumMoney, useAMoney);
			HashMap<String, Object> map = shopBonus.get(position);
			if (map != null) {
				map.put("useAMoney_KEY", "bonus_" + cartDetailId + "_useAMoney");
				map.put("useAMoney_VALUE", useAMoney);
			} else {
				HashMap<String, Object> newMap = new HashMap<String, Object>();
				newMap.put("useAMoney_KEY", "bonus_" + cartDetailId
						+ "_useAMoney");
				newMap.put("useAMoney_VALUE", useAMoney);

				shopBonus.put(position, newMap);
			}
		}

		return relsumMoney;
	}
}
