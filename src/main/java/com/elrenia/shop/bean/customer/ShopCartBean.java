/*
 * One shop's group in the shopping cart: the supplier name and id, its product lines as
 * ShopCartChildBean objects, and a selection flag that starts out false.
 */
package com.elrenia.shop.bean.customer;

import java.util.List;

/**
 * 购物车中一个商家及其商品（由购物车接口的 JSON 转换而来）
 */
public class ShopCartBean {
	private String shopName; // 商家名称
	private String supplierId; // 商家 id
	private List<ShopCartChildBean> detailList; // 商品
	private boolean checked; // 是否选中，默认未选中

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this bean; the value
	 * is null until setDetailList is called.
	 */
	public List<ShopCartChildBean> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<ShopCartChildBean> detailList) {
		this.detailList = detailList;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
