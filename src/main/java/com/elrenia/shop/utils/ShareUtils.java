/*
 * Opens the one-key share panel for a link. The title serves as both headline and body text, and
 * the url serves as title link, page address and site address.
 */
package com.elrenia.shop.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享
 */
public class ShareUtils {

	/**
	 * 分享一个链接：title 为标题和文字，url 为点开的地址，imgUrl 为配图
	 */
	public static void showShare(Context context, String title, String url, String imgUrl) {
		// initSDK runs on every call, before the panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(title);
		// 标题跳转链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(title);
		oks.setImageUrl(imgUrl);
		oks.setUrl(url);
		oks.setSiteUrl(url);
		oks.show(context);
	}
}
