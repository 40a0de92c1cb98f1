/*
 * Money arithmetic helpers that pass each double through Double.toString into BigDecimal, do exact
 * math, and convert the result back to double.
 */
package com.elrenia.shop.utils;

import java.math.BigDecimal;

/**
 * 金额计算：用 BigDecimal 做加减乘，避免 double 的误差（如 0.1+0.2）
 */
public class BigDecimalCompute {

	/** 加 */
	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, e.g. "0.1" and "0.2", so the sum is 0.3
		// rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/** 减 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/** 乘 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 价格保留两位小数（四舍五入），如 "12.5" → "12.50"。price 不能为空
	 */
	public static String priceDoubleString(String price) {
		// HALF_UP turns "2.345" into "2.35"; toPlainString avoids exponent notation; text that is
		// not a number throws NumberFormatException.
		return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
