/*
 * Formats the current time as strings and turns pairs of time strings into millisecond gaps or
 * relative labels. Each call builds its own SimpleDateFormat with Locale.CHINA, so no formatter
 * instance is shared between calls. getNowTimeIntervalStr feeds getNowDateTime into
 * getTimeIntervalStr with the same DATE_TIME_FORMAT pattern, so both sides parse alike.
 */
package com.elrenia.shop.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前日期时间，如 2016-05-20 13:14:00
	 */
	public static String getNowDateTime() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 当前时间，如 13:14:00
	 */
	public static String getNowTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 当前日期，如 2016-05-20
	 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 两个时间相差的毫秒数（endTime 减 startTime），endTime 较晚时为正
	 */
	public static long getTimeInterval(String startTime, String endTime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		try {
			return sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure yields 0, the same value as two equal times.
			return 0;
		}
	}

	/**
	 * 从 startTime 到 endTime 过去了多久，如“刚刚”、“5分钟前”、“3小时前”、“2天前”、“4个月前”、“1年前”。
	 * 时间解析不了时原样返回 startTime
	 */
	public static String getTimeIntervalStr(String startTime, String endTime, String format) {
		if (startTime == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		long interval;
		try {
			interval = sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime();
		} catch (ParseException e) {
			return startTime;
		}
		// Integer division truncates at each step, e.g. 150 minutes gives hours 2 and "2小时前". A
		// month counts as 30 days and a year as 365, so 400 days gives "1年前". A negative interval,
		// with end before start, has minutes below 1 and returns "刚刚".
		long minutes = interval / (60 * 1000);
		long hours = minutes / 60;
		long days = hours / 24;
		if (minutes < 1) {
			return "刚刚";
		} else if (hours < 1) {
			return minutes + "分钟前";
		} else if (days < 1) {
			return hours + "小时前";
		} else if (days < 30) {
			return days + "天前";
		} else if (days < 365) {
			return days / 30 + "个月前";
		}
		return days / 365 + "年前";
	}

	/**
	 * time（yyyy-MM-dd HH:mm:ss）距现在多久，写法同 getTimeIntervalStr
	 */
	public static String getNowTimeIntervalStr(String time) {
		return getTimeIntervalStr(time, getNowDateTime(), DATE_TIME_FORMAT);
	}

	/**
	 * 秒数转为倒计时文字，如 3725 → 01:02:05，超过一天时如 90000 → 1天01:00:00
	 */
	public static String getTimeBySecond(long second) {
		// Hours come from the remainder after whole days, while minutes and seconds can use
		// remainders by 3600 and 60 directly, since a whole day is always a whole number of hours.
		long days = second / (24 * 3600);
		long hours = second % (24 * 3600) / 3600;
		long minutes = second % 3600 / 60;
		long seconds = second % 60;
		String time = String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
		return days > 0 ? days + "天" + time : time;
	}
}
