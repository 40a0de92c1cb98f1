/*
 * Static helpers used across screens. They start an Activity with optional extras, read
 * connectivity and a coarse network class from ConnectivityManager, read the package's
 * versionCode, and look up the platform status bar height resource. getNetWorkType maps the active
 * network onto the private NETWORK_* codes 0 to 4; because those constants are private, outside
 * this class they appear only as the returned int.
 */
package com.elrenia.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 常用工具：界面跳转、网络状态、版本号、状态栏高度
 */
public class HelpUtils {

	/** 网络类型：未连接 */
	private static final int NETWORK_NONE = 0;
	/** 网络类型：2G */
	private static final int NETWORK_2G = 1;
	/** 网络类型：3G */
	private static final int NETWORK_3G = 2;
	/** 网络类型：4G 及以上 */
	private static final int NETWORK_4G = 3;
	/** 网络类型：Wi-Fi */
	private static final int NETWORK_WIFI = 4;

	/**
	 * 跳转到指定界面
	 */
	public static void gotoActivity(Context context, Class<?> cls) {
		// A null bundle makes the three-argument overload skip putExtras.
		gotoActivity(context, cls, null);
	}

	/**
	 * 跳转到指定界面，bundle 作为 extras 传入
	 */
	public static void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// 不是从界面启动（如 Application 的 context）时需要新任务
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 网络是否连接
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：0 未连接，1 2G，2 3G，3 4G，4 Wi-Fi
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Every connected network other than Wi-Fi reaches this switch. The listed older subtypes
		// report 2G and LTE and NR report 4G; any other subtype, including NETWORK_TYPE_UNKNOWN,
		// falls to the default and reports 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_4G;
		default:
			return NETWORK_3G;
		}
	}

	/**
	 * 当前应用的版本号，取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		try {
			// The lookup uses this app's own package name with no flags; 0 comes back only when
			// getPackageInfo throws NameNotFoundException.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Activity activity) {
		// Looks up the framework dimen by name. If no such resource exists the id is 0, and the
		// height returned is 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}
}
