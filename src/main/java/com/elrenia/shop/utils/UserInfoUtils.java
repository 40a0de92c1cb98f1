/*
 * Stores and reads the signed-in user's data in the private "userInfo" preferences file. That data
 * is a JSON string under "userInfoJson", a "statusChange" flag, a saved password and a default
 * delivery address. Login state comes from the "merchantId" field of the stored JSON: isLogin
 * trims getUserId's result and treats an empty id as signed out. Saving user info or logging out
 * sets statusChange to true, and getUserInfoStatus reads it and then resets it to false, so each
 * change is reported to only the first caller after it. loginOut clears the whole file, including
 * the password and the address.
 */
package com.elrenia.shop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

public class UserInfoUtils {

	/**
	 * 根据键获取动态设定值
	 * @param result
	 * @param key
	 * @return
	 */
	public static Object getValueByJsonKey(String result,String key) {
		// Starts as an empty string so that a missing key gives "" rather than null; a key mapped
		// to JSON null is turned into "" as well.
		Object o="";
		JSONObject jsonobj=JSONObject.parseObject(result);
		if(jsonobj.containsKey(key)){
			o=jsonobj.get(key);
		}
		o=(o==null?"":o); 
		return o; 
	}

	/**
	 * 获取用户信息
	 * @param context
	 * @return
	 */
	public static JSONObject getUserInfoJson(Context context) {
		// With nothing saved, the empty default string is what gets parsed; isDistributor checks
		// the result for null before using it.
		String userInfoJson = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("userInfoJson", "");
		return JSONObject.parseObject(userInfoJson);
	}
	
	 
	/**
	 * 获取本地userId
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		String userInfoJson = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("userInfoJson", "");
		String uid;
		// An empty string means no user info has been saved, so no parse is attempted.
		if (userInfoJson.equals("")) {
			uid = "";
		} else {
			// The user id is taken from the "merchantId" field; a missing field gives null, which
			// is mapped to "".
			uid = JSONObject.parseObject(userInfoJson).getString("merchantId");
			
			if (uid == null) {
				uid = "";
			}
			System.out.println("uid:" + uid);
		}
		return uid;
	}

	/**
	 * 根据key获取用户信息
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getUserValueByKey(Context context, String key) {

		String value;
		// The login check re-reads and parses the stored JSON through getUserId, so the value is
		// "" when signed out, when nothing is saved or when the key is absent.
		if (!isLogin(context)) {
			value = "";
		} else {
			String userInfoJson = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
					.getString("userInfoJson", "");
			if (userInfoJson.equals("")) {
				value = "";
			} else {
				JSONObject userJson=JSONObject.parseObject(userInfoJson);
			    value = userJson.getString(key);
				if (value == null) {
					value = "";
				}
			}
		}

		return value;
	}

	/**
	 * 保存用户登录信息
	 * @param context
	 * @param data
	 */
	public static void saveUserInfoJson(Context context, String data) {
		SharedPreferences share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The two writes are separate edits, each committed synchronously; statusChange marks the
		// change for getUserInfoStatus.
		share.edit().putString("userInfoJson", data).commit();
		share.edit().putBoolean("statusChange", true).commit();
	}

	/**
	 * 判断是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// getUserId never returns null, so trim is safe to call here; an id made only of spaces
		// counts as signed out.
		String uid = getUserId(context).trim();
		if (uid == null || uid.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 注销登录
	 * @param context
	 */
	public static void loginOut(Context context) {
		SharedPreferences shares = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// clear removes every key in "userInfo", including the password and the default address,
		// before statusChange is set to true again.
		shares.edit().clear().commit();
		shares.edit().putBoolean("statusChange", true).commit();
	}

	/**
	 * 判断是否是分销商客户
	 * @param context
	 * @return
	 */
	public static boolean isDistributor(Context context) {
		
		if (getUserInfoJson(context) != null) {
			// A merchanttype of 2 marks a distributor; a missing field reads as 0 through
			// getIntValue, which gives false.
			if (getUserInfoJson(context).getIntValue("merchanttype") == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取用户登录信息更改状态
	 * @param context
	 * @return
	 */
	public static boolean getUserInfoStatus(Context context) {
		// Read, then reset: a second call returns false until the next save or logout.
		boolean status = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getBoolean("statusChange", false);
		SharedPreferences shares = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		shares.edit().putBoolean("statusChange", false).commit();
		return status;
	}

	/**
	 * 保存密码
	 * @param context
	 * @param password 
	 */
	public static void savePassword(Context context, String password) {
		SharedPreferences share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		share.edit().putString("localpassword", password).commit();
	}

	/**
	 * 获取本地存储密码
	 * 
	 * @param context
	 * 
	 * @return password
	 */
	public static String getLocalPassword(Context context) {
		String password = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("localpassword", "");
		return password;
	}

	/**
	 * 保存默认收货地址
	 * 
	 * @param mContext
	 * @param mobileNum
	 * @param shipAddr
	 * @param nickname
	 */
	public static void saveDefaultAddress(Context mContext, String shipAddr,
			String nickname, String mobileNum) {

		SharedPreferences share = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// One editor is used, so all three address fields are written in a single commit.
		SharedPreferences.Editor editor = share.edit();
		editor.putString("shipAddr", shipAddr);
		editor.putString("nickname", nickname);
		editor.putString("mobileNum", mobileNum);
		editor.commit();
	}

	/**
	 * 获取本地存储的默认配送地址
	 * 
	 * @param mContext
	 * 
	 * @return
	 */
	public static String[] getDefaultAddress(Context mContext) {
		// The array order differs from the save parameters: index 0 is the nickname, 1 the mobile
		// number and 2 the address.
		String[] str = new String[3];
		SharedPreferences share = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		str[0] = share.getString("nickname", "");
		str[1] = share.getString("mobileNum", "");
		str[2] = share.getString("shipAddr", "");
		return str;
	}
	
}
