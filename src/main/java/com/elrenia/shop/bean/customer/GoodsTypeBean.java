/*
 * One filter option for a goods query. typeid and typeName are fixed when the object is built;
 * typeValue is the only field that can change, set through setTypeValue.
 */
package com.elrenia.shop.bean.customer;

/**
 * 商品筛选条件：typeid 为请求参数名，typeName 为显示名，typeValue 为选中的值（空为不限）
 */
public class GoodsTypeBean {
	private String typeid;
	private String typeName;
	private String typeValue;

	public GoodsTypeBean(String typeid, String typeName, String typeValue) {
		this.typeid = typeid;
		this.typeName = typeName;
		this.typeValue = typeValue;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
}
