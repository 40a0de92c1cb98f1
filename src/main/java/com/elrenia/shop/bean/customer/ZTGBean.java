/*
 * Carries two fastjson JSONObject values in public fields, with no methods.
 */
package com.elrenia.shop.bean.customer;

import com.alibaba.fastjson.JSONObject;

/**
 * 组团购
 */
public class ZTGBean {
    public JSONObject obj1;
    public JSONObject obj2;
}
