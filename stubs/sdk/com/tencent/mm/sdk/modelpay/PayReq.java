/*
 * STAND-IN for the WeChat open SDK class com.tencent.mm.sdk.modelpay.PayReq (WeChat Pay, a billing
 * service not present here): the pay request the app fills in and hands to IWXAPI.sendReq.
 * Only the fields the app sets.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
