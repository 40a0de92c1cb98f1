/*
 * Callback receiving the selected province, city and district, each as "name,code".
 */
package com.elrenia.shop.view.wheel;

/**
 * 地址三级选择结果回调接口
 *
 */
public interface WheelData {
    public void getData(String p,String c,String d);


}
