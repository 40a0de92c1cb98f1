/*
 * ORMLite-mapped browsing history row in the HistoryBean table: one row per viewed product, with
 * its name, image, prices, viewing user and view time, all stored as strings.
 */
package com.elrenia.shop.bean.customer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 浏览历史（本地表 HistoryBean）
 */
@DatabaseTable(tableName = "HistoryBean")
public class HistoryBean {
	/**
	 * The database generates this id on insert; no accessor here reads or writes it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/** 商品 id */
	@DatabaseField(columnName = "shopid")
	private String shopid;
	/** 浏览的用户 */
	@DatabaseField(columnName = "userId")
	private String userId;
	/** 商品名称 */
	@DatabaseField
	private String shopName;
	/** 商品图片 */
	@DatabaseField
	private String imgUrl;
	/** 价格 */
	@DatabaseField
	private String price;
	/** 原价 */
	@DatabaseField
	private String oldprice;
	/** 浏览时间 */
	@DatabaseField(columnName = "createDate")
	private String createDate;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query results.
	 */
	public HistoryBean() {
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Prices are kept as text, so arithmetic needs a conversion first, e.g. through
	 * BigDecimalCompute.priceDoubleString for two-decimal display.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
