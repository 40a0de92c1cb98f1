/*
 * ORMLite-mapped row for a region in the CityBean table. Each field maps to a column; cid is
 * generated locally on insert, and parentid holds the id of the parent region.
 */
package com.elrenia.shop.bean.customer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 省市区（服务器下载后存在本地表 CityBean(cid,id,code,level,name,parentid)），省的 parentid 为 "0"
 */
@DatabaseTable(tableName = "CityBean")
public class CityBean {
	/** 本地行号 */
	@DatabaseField(generatedId = true, columnName = "cid")
	private int cid;
	/** 地区 id */
	@DatabaseField(columnName = "id")
	private String id;
	/** 地区编码 */
	@DatabaseField(columnName = "code")
	private long code;
	/** 级别 */
	@DatabaseField(columnName = "level")
	private int level;
	/** 名称 */
	@DatabaseField(columnName = "name")
	private String name;
	/** 上级地区 id */
	@DatabaseField(columnName = "parentid")
	private String parentid;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query results.
	 */
	public CityBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
}
