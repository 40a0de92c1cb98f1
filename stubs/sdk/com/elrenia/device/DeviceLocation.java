/*
 * No real positioning: shop.location (or the default) is split on commas, with missing parts
 * empty, and posted to the listener on the main looper.
 */
package com.elrenia.device;

import android.os.Handler;
import android.os.Looper;

/**
 * 替身：代替手机的定位功能（GPS/网络定位及其定位 SDK）。
 * 不做真实定位，只把一个可设置的位置作为定位结果交回：系统属性 shop.location（格式“省,市,区”），
 * 不设置时为默认位置。结果像真实定位一样异步送到主线程的回调里。
 */
public class DeviceLocation {

	/** 不设置 shop.location 时交回的位置 */
	public static final String DEFAULT_LOCATION = "广东省,深圳市,南山区";

	private String province;
	private String city;
	private String district;

	private DeviceLocation(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** 定位结果回调，在主线程调用 */
	public interface OnLocationListener {
		void onLocation(DeviceLocation location);
	}

	/**
	 * 发起一次定位，结果稍后在主线程交给 listener。
	 */
	public static void request(final OnLocationListener listener) {
		String value = System.getProperty("shop.location", DEFAULT_LOCATION);
		String[] parts = value.split(",", -1);
		final DeviceLocation location = new DeviceLocation(part(parts, 0), part(parts, 1), part(parts, 2));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocation(location);
			}
		});
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : "";
	}
}
