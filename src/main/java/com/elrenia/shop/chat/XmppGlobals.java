/*
 * Chat helpers. getChatTopic gives two users one shared conversation key, and getServerMsgBean
 * turns an incoming message body into a ChatMsgBean row stored under that key.
 */
package com.elrenia.shop.chat;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.utils.DateTimeUtil;

/**
 * 聊天公用方法
 */
public class XmppGlobals {

	/**
	 * 两个用户的会话主题：两个 id 按字符串顺序以 "_" 相连，如 ("7", "12") 和 ("12", "7") 都得到 "12_7"，
	 * 所以双方算出的是同一个会话
	 */
	public static String getChatTopic(String userA, String userB) {
		// String.compareTo orders by characters, not by number, which is why "12" sorts before
		// "7"; equal ids give "a_a", and a null id throws.
		if (userA.compareTo(userB) <= 0) {
			return userA + "_" + userB;
		}
		return userB + "_" + userA;
	}

	/**
	 * 把收到的消息正文（ChatBean 的 JSON）转成要保存的消息：收到的、未读，会话主题按发送者和接收者计算
	 */
	public static ChatMsgBean getServerMsgBean(String body) {
		ChatBean chatBean = JSONObject.parseObject(body, ChatBean.class);
		ChatMsgBean bean = new ChatMsgBean();
		bean.setChatTopic(getChatTopic(chatBean.getFromUserId(), chatBean.getToUserId()));
		bean.setMsgContent(body);
		// The stored time is when this device handled the message, not the ChatBean timeStamp set
		// by the sender.
		bean.setCreateDate(DateTimeUtil.getNowDateTime());
		bean.setMsgType(1);
		bean.setReaded(false);
		return bean;
	}
}
