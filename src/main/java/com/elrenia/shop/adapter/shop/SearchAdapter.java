package com.elrenia.shop.adapter.shop;

/**
 * 搜索历史关键字列表的适配器：SearchActivity 只声明了它的字段，从未创建，故没有成员
 */
public class SearchAdapter {
}
