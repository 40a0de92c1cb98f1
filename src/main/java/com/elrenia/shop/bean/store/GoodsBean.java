package com.elrenia.shop.bean.store;

/**
 * 店铺商品（商品列表暂未填入数据）
 */
public class GoodsBean {

}
