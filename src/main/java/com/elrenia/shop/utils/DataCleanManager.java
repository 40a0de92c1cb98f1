/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory too. getTotalCacheSize walks both trees with getFolderSize, which
 * sums file lengths, and formats the byte count through getFormatSize and scale. clearAllCache
 * walks the same two roots with deleteChildren, which removes every entry below a root but keeps
 * the root itself.
 */
package com.elrenia.shop.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计和清除（应用内部缓存目录和 sd 卡上的缓存目录，图片缓存也在其中）
 */
public class DataCleanManager {

	/**
	 * 缓存总大小，如 "0.0M"、"356.2K"、"12.5M"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除全部缓存文件（缓存目录本身保留）
	 */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subdirectory is emptied before its own delete, because File.delete does not
				// remove a directory that still has entries.
				deleteChildren(file);
			}
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数转为文字：没有缓存为 0.0M，不到 1M 用 K，不到 1G 用 M，再大用 G，保留一位小数
	 */
	private static String getFormatSize(long size) {
		if (size == 0) {
			return "0.0M";
		}
		// Example: 1,572,864 bytes gives 1536.0 KB, which is not under 1024, so mb is 1.5 and the
		// result is "1.5M".
		double kb = size / 1024.0;
		if (kb < 1024) {
			return scale(kb) + "K";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return scale(mb) + "M";
		}
		return scale(mb / 1024) + "G";
	}

	private static String scale(double value) {
		// BigDecimal(double) takes the exact binary value of the double, which is then rounded
		// half-up to one decimal; toPlainString keeps the text free of exponent notation.
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
