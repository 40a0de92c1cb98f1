/*
 * Receives broadcasts with "Action", "from" and "body" extras and prints the message body; for the
 * "RECEIVE_MSGFLAG" action it also prints the sender first.
 */
package com.elrenia.shop.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XmppMsgCenter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("Action");
        String from = intent.getStringExtra("from");
        String body = intent.getStringExtra("body");

        // The intent must carry an "Action" extra: without it, action is null and equals throws
        // NullPointerException.
        if(action.equals("RECEIVE_MSGFLAG")){
            //接收到好友信息

            System.out.println("来自好友:"+from+":消息内容："+body);
        }
        System.out.println(body);

    }

}
