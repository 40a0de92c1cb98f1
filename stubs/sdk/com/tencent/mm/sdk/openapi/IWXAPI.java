/*
 * STAND-IN for the WeChat open SDK interface com.tencent.mm.sdk.openapi.IWXAPI (WeChat Pay, a
 * billing service not present here). Only the methods the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(PayReq req);
}
