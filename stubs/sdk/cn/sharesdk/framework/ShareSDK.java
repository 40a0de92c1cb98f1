/*
 * STAND-IN for cn.sharesdk.framework.ShareSDK (the ShareSDK sharing service, not present here).
 * initSDK does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
