/*
 * Defines the chat operations the app calls on an XMPP client: checking for and setting up an
 * authenticated login, sending a ChatMsgBean to a user id, adding and removing roster contacts,
 * looking up entries and display names, and logging out.
 */
package com.elrenia.shop.chat.smack;

import com.elrenia.shop.chat.ChatMsgBean;

import java.util.List;

import org.jivesoftware.smack.RosterEntry;

public interface ISmack {

    /**
     * 判断xmpp链接是否建立并验证通过
     */
    public boolean isAuthenticated();

    /**
     * 登录一个链接
     */
    public boolean login(String account, String password);


    /**
     * 发送信息到toUserId
     */
    public boolean sendMessage(String toUserId, ChatMsgBean bean);
    /**
     * 添加好友
     */
    public boolean addRosterItem(String userName, String name, String group);

    /**
     * 删除好友
     */
    public void removeRosterItem(String userName);

    /**
     * 获取所有的好友，并判断它们的状态
     */
    public List<RosterEntry> getEntries(String status);

    /**
     * 取得清晰的用户好友名称
     */
    public String getNameForJID(String jabberID);

    /**
     * 退出所有的链接
     */
    public boolean Loginout();
}
