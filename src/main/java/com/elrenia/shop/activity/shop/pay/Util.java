/*
 * Builds WeChat Pay signatures. createSign walks the parameters in the map's own key order, joins
 * the usable ones as k=v&, adds the key pair, and passes the string to MD5Encode, which hashes it
 * in the given charset and returns hex that the caller turns to upper case.
 */
package com.elrenia.shop.activity.shop.pay;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * 微信支付签名工具
 */
public class Util {

	/** 商户平台设置的API密钥 */
	private static final String API_KEY = "YOUR_WECHAT_API_KEY";

	/**
	 * 微信支付签名：参数按参数名ASCII码从小到大排序（SortedMap已排好），
	 * 空值与sign、key不参与签名，拼成 k1=v1&k2=v2&...&key=API_KEY 后做MD5，结果转大写
	 * @param characterEncoding 编码
	 * @param parameters 参与签名的参数
	 * @return 签名
	 */
	public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters) {
		StringBuffer sb = new StringBuffer();
		Set<Map.Entry<Object, Object>> es = parameters.entrySet();
		Iterator<Map.Entry<Object, Object>> it = es.iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			String k = String.valueOf(entry.getKey());
			Object v = entry.getValue();
			// Skips entries whose value is null or prints as an empty string, and also the sign
			// and key entries, so an existing sign never goes into its own hash.
			if (v != null && !"".equals(v.toString()) && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		// The key pair always comes last, after the trailing & of the last kept parameter, e.g.
		// {appid=a, body=b} gives appid=a&body=b&key=….
		sb.append("key=" + API_KEY);
		return MD5Encode(sb.toString(), characterEncoding).toUpperCase();
	}

	/**
	 * MD5，结果为32位小写十六进制
	 */
	private static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(origin.getBytes(charsetname));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xff turns the signed byte into 0 to 255, e.g. -1 becomes 255,
				// written as "ff".
				int b = bytes[i] & 0xff;
				// Values below 16 get a leading zero so that each byte is exactly two hex digits,
				// e.g. 10 becomes "0a".
				if (b < 16) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(b));
			}
			return hex.toString();
		} catch (Exception e) {
			// An unknown charset name or an unavailable MD5 algorithm is rethrown as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
