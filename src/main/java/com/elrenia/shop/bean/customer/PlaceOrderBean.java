/*
 * Holds one merchant group on the order screen: the merchant name, its child order lines, postage,
 * totals, points and discount amounts, cart and product ids, and a full-cut string together with a
 * flag for whether it is used. There are only plain getters and setters, with no computation or
 * checks. Doubles start at 0, the boolean at false, and references at null until they are set.
 */
package com.elrenia.shop.bean.customer;

import java.util.List;

//下单界面的键值对
public class PlaceOrderBean {
    private String businiessName; //商家名称
    /**
     * Stays null until setChildList is called; the getter returns the same list reference that was
     * stored, so changes to it show up here.
     */
    private List<OrderChildBean> childList;
    private double yunfei;  //邮费
    private double sumMoney;
    /**
     * Stored separately from jifenUseAll; setting one never changes the other.
     */
    private double jifenAll;
    private double jifenUseAll; //应用积分
    private double zheKou;
    /**
     * Stored separately from zheKou; nothing here derives one from the other.
     */
    private double zhekouUseAll;
    private String cartDetailId;
    private String productId;
    /**
     * Kept as a String and set separately from useFullCut, so the two can disagree unless the
     * caller keeps them in step.
     */
    private String fullCut;
    private String cartId;
    /**
     * Defaults to false when setUseFullCut is never called.
     */
    private boolean useFullCut;

    public String getBusiniessName() {
        return businiessName;
    }

    public void setBusiniessName(String businiessName) {
        this.businiessName = businiessName;
    }

    public List<OrderChildBean> getChildList() {
        return childList;
    }

    public void setChildList(List<OrderChildBean> childList) {
        this.childList = childList;
    }

    public double getYunfei() {
        return yunfei;
    }

    public void setYunfei(double yunfei) {
        this.yunfei = yunfei;
    }

    public double getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(double sumMoney) {
        this.sumMoney = sumMoney;
    }

    public double getJifenAll() {
        return jifenAll;
    }

    public void setJifenAll(double jifenAll) {
        this.jifenAll = jifenAll;
    }

    public double getZheKou() {
        return zheKou;
    }

    public void setZheKou(double zheKou) {
        this.zheKou = zheKou;
    }

    public double getJifenUseAll() {
        return jifenUseAll;
    }

    public void setJifenUseAll(double jifenUseAll) {
        this.jifenUseAll = jifenUseAll;
    }

    public double getZhekouUseAll() {
        return zhekouUseAll;
    }

    public void setZhekouUseAll(double zhekouUseAll) {
        this.zhekouUseAll = zhekouUseAll;
    }

    public String getCartDetailId() {
        return cartDetailId;
    }

    public void setCartDetailId(String cartDetailId) {
        this.cartDetailId = cartDetailId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getFullCut() {
        return fullCut;
    }

    public void setFullCut(String fullCut) {
        this.fullCut = fullCut;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setUseFullCut(boolean useFullCut) {
        this.useFullCut = useFullCut;
    }

    public boolean isUseFullCut() {
        return useFullCut;
    }
}
