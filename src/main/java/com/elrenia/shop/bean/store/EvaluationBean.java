/*
 * Serializable holder for one review: order, merchant and product ids, the text, three int type
 * codes, three scores kept as strings, and an image as a Base64 string. There are only getters and
 * setters, and no field is checked for range or format.
 */
package com.elrenia.shop.bean.store;

import java.io.Serializable;

public class EvaluationBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable across builds as long as field
     * changes stay compatible; changing it makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 6351255806182762707L;
    private String orderId;//	string	订单编号
    private String merchantId;//	string	商家ID
    private String content;//	string	评价内容
    private String productId;//	string	商品ID
    /**
     * The int type codes are 0 when never set, so 0 cannot be told apart from unset.
     */
    private int commentType;//	int	评价类型
    private int personType;//	int	人员类型
    private int approachType;//	int	途径类型
    /**
     * Scores are strings, so the caller formats and parses them; no numeric range is enforced
     * here.
     */
    private String qaScore;//	string	品质评分
    private String serviceScore;//	string	服务评分
    private String fhScore;//	string	发货评分
    /**
     * The whole image is kept as Base64 text, so a large picture makes both the object and its
     * serialized form large.
     */
    private String imgBase64;//	string	评价内容图片
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public int getCommentType() {
        return commentType;
    }
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
    public int getPersonType() {
        return personType;
    }
    public void setPersonType(int personType) {
        this.personType = personType;
    }
    public int getApproachType() {
        return approachType;
    }
    public void setApproachType(int approachType) {
        this.approachType = approachType;
    }
    public String getQaScore() {
        return qaScore;
    }
    public void setQaScore(String qaScore) {
        this.qaScore = qaScore;
    }
    public String getServiceScore() {
        return serviceScore;
    }
    public void setServiceScore(String serviceScore) {
        this.serviceScore = serviceScore;
    }
    public String getFhScore() {
        return fhScore;
    }
    public void setFhScore(String fhScore) {
        this.fhScore = fhScore;
    }
    public String getImgBase64() {
        return imgBase64;
    }
    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

}
