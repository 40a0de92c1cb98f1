/*
 * STAND-IN for the WeChat open SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat Pay, a
 * billing service not present here). The API it makes answers UNPAID: WeChat is reported as
 * installed, so the app builds and signs its pay request, but the request is only kept as the last
 * request and never pays anything (no pay result ever comes back).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** The last pay request an app sent (it never completes). */
	public static PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				return false;
			}
		};
	}
}
