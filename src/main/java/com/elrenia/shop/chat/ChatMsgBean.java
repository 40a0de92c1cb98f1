/*
 * ORMLite-mapped chat history row in the ChatMsgBean table. The full ChatBean JSON is kept in
 * msgContent, while chatTopic, msgType and readed are separate columns, so one conversation and
 * its unread or undelivered messages can be selected without parsing the JSON.
 */
package com.elrenia.shop.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条聊天消息（本地表 ChatMsgBean）。msgContent 为 ChatBean 的 JSON
 */
@DatabaseTable(tableName = "ChatMsgBean")
public class ChatMsgBean {
	/**
	 * Generated on insert and read through getId; there is no setter.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	/** 会话主题，见 XmppGlobals.getChatTopic */
	@DatabaseField(columnName = "chatTopic")
	private String chatTopic;
	/** 消息内容（ChatBean 的 JSON） */
	@DatabaseField
	private String msgContent;
	/** 时间 */
	@DatabaseField
	private String createDate;
	/** 0 发出的消息，1 收到的消息 */
	@DatabaseField(columnName = "msgType")
	private int msgType;
	/** 收到的消息：是否已读；发出的消息：是否已送达 */
	@DatabaseField(columnName = "readed")
	private boolean readed;

	public int getId() {
		return id;
	}

	public String getChatTopic() {
		return chatTopic;
	}

	public void setChatTopic(String chatTopic) {
		this.chatTopic = chatTopic;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * Only a setter exists; XmppGlobals fills it with DateTimeUtil.getNowDateTime().
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
