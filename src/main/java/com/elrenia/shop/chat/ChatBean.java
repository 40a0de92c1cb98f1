/*
 * Chat message payload that fastjson reads and writes through its getters and setters, so each
 * property name, msgContet included, is the JSON key on both sender and receiver. Renaming an
 * accessor changes the key and stops older stored messages from parsing into that field.
 */
package com.elrenia.shop.chat;

/**
 * 聊天消息的内容，以 JSON 作为 XMPP 消息正文收发，也存入 ChatMsgBean.msgContent
 */
public class ChatBean {
	private String chatTopic; // 会话主题
	/**
	 * Only the value 1 is described here; other values are not handled by this class.
	 */
	private int type; // 消息类型，1 为文字
	private String msgContet; // 文字内容
	/**
	 * fromUserId and toUserId are passed to XmppGlobals.getChatTopic, which needs both to be
	 * non-null.
	 */
	private String fromUserId; // 发送者
	private String fromNickname;
	private String fromUserImg;
	private String toUserId; // 接收者
	private String toNickName;
	private String toUserImg;
	/**
	 * Kept as a string in whatever format the sender writes.
	 */
	private String timeStamp; // 发送时间

	public String getChatTopic() {
		return chatTopic;
	}

	public void setChatTopic(String chatTopic) {
		this.chatTopic = chatTopic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgContet() {
		return msgContet;
	}

	public void setMsgContet(String msgContet) {
		this.msgContet = msgContet;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getFromUserImg() {
		return fromUserImg;
	}

	public void setFromUserImg(String fromUserImg) {
		this.fromUserImg = fromUserImg;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getToUserImg() {
		return toUserImg;
	}

	public void setToUserImg(String toUserImg) {
		this.toUserImg = toUserImg;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
