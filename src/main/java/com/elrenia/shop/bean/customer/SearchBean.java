/*
 * ORMLite-mapped search history row in the SearchBean table: each row keeps one keyword and the
 * time it was searched, and the id is generated on insert.
 */
package com.elrenia.shop.bean.customer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史（本地表 SearchBean）
 */
@DatabaseTable(tableName = "SearchBean")
public class SearchBean {
	@DatabaseField(generatedId = true)
	private int id;
	/** 搜索关键字 */
	@DatabaseField
	private String keyword;
	/** 搜索时间 */
	@DatabaseField(columnName = "createDate")
	private String createDate;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query results.
	 */
	public SearchBean() {
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
