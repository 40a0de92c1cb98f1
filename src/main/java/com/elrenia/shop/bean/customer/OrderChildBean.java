/*
 * Plain holder for one product line on the order screen: name, image, spec, quantity, unit price
 * and total price, plus the points and coupon deductions applied to it.
 */
package com.elrenia.shop.bean.customer;

/**
 * 下单界面中一个商品
 */
public class OrderChildBean {
	private String productName; // 商品名称
	private String imgUrl; // 商品图片
	private String proAttr; // 规格
	private int count; // 数量
	/**
	 * Money amounts are doubles, so sums of them belong in BigDecimalCompute rather than plain +
	 * and -.
	 */
	private double priceOne; // 单价
	private double priceAll; // 总价
	private double jifen; // 使用的积分抵扣
	private double zhekou; // 使用的折扣券抵扣

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getProAttr() {
		return proAttr;
	}

	public void setProAttr(String proAttr) {
		this.proAttr = proAttr;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPriceOne() {
		return priceOne;
	}

	public void setPriceOne(double priceOne) {
		this.priceOne = priceOne;
	}

	/**
	 * Stored exactly as given; nothing in this class works it out from count and priceOne.
	 */
	public void setPriceAll(double priceAll) {
		this.priceAll = priceAll;
	}

	public double getJifen() {
		return jifen;
	}

	public void setJifen(double jifen) {
		this.jifen = jifen;
	}

	public double getZhekou() {
		return zhekou;
	}

	public void setZhekou(double zhekou) {
		this.zhekou = zhekou;
	}
}
