/*
 * Tests the app's XMPP chat against a Prosody server started for each test, with a plain Smack
 * connection logged in as merchant 10003 on the other side. Messages travel as ChatBean objects
 * serialized to JSON in the message body. The tests check what the merchant receives and what the
 * chat screen shows and stores. They also check unread counts on the my tab and the message list,
 * paging back through stored history, and a failed chat login. Static singletons are cleared
 * before and after each test, and stopChat disconnects both clients before stopping the server.
 */
package com.elrenia.shop.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.activity.shop.menu.MessageListActivity;
import com.elrenia.shop.chat.smack.SmackImpl;
import com.elrenia.shop.utils.UserInfoUtils;
import com.j256.ormlite.dao.Dao;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Chat over the chat server stand-in (prosody), a second account answering as the merchant. */
public class ChatTest extends ShopTestBase {

	private ChatServer chat;
	private XMPPConnection merchant;

	@Before
	public void startChat() throws Exception {
		// The chat server is given the URL of this test's shop server so it can check accounts
		// there.
		chat = ChatServer.start("http://127.0.0.1:" + server.port() + "/");
		newProcess();
	}

	/** The chat connection and the database helper are singletons of the process, which the test host starts anew per test. */
	private static void newProcess() {
		// Nulling these static fields makes the app build a new chat connection, service instance
		// and database helper for the next test.
		SmackImpl.smackImpl = null;
		ReflectionHelpers.setStaticField(XmppService.class, "smackImpl", null);
		ReflectionHelpers.setStaticField(DataBaseUtils.class, "utils", null);
	}

	@After
	public void stopChat() throws Exception {
		// The app's connection lives in a private field of SmackImpl, so it is read through
		// reflection in order to disconnect it before the server stops.
		XMPPConnection app = SmackImpl.smackImpl == null ? null : ReflectionHelpers.getField(SmackImpl.smackImpl, "mXMPPConnection");
		if (app != null) {
			app.disconnect();
		}
		if (merchant != null) {
			merchant.disconnect();
		}
		chat.stop();
		newProcess();
	}

	/** The app started logged in with the given stored password; MainActivity starts the chat service. */
	private MainActivity startLoggedIn(String uid, String password) {
		loginAs(uid);
		// The stored password is the one the chat login uses, which is how the wrong-password test
		// makes the login fail.
		UserInfoUtils.savePassword(RuntimeEnvironment.getApplication(), password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric does not run started services, so the intent MainActivity started is taken
		// and the service is created and given a start command by hand.
		Robolectric.buildService(XmppService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		AtomicBoolean loginDone = new AtomicBoolean();
		// The serial executor runs tasks one at a time in order, so once this task has run, all
		// AsyncTask work queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loginDone.set(true));
		waitFor(loginDone::get);
		return main;
	}

	/**
	 * Only the list's current children are searched, so the row must already be laid out.
	 */
	private static View rowWith(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The merchant 10003 (王磊数码生活) logged in with a plain Smack client. */
	private void merchantLogsIn() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSelfSignedCertificateEnabled(true);
		merchant = new XMPPConnection(config);
		merchant.connect();
		merchant.login("10003", "123456");
	}

	private void merchantSays(String text) {
		ChatBean bean = new ChatBean();
		bean.setType(1);
		bean.setFromUserId("10003");
		bean.setFromNickname("王磊数码生活");
		bean.setToUserId("10001");
		bean.setMsgContet(text);
		Message message = new Message("10001@chat.example", Message.Type.chat);
		message.setBody(JSON.toJSONString(bean));
		merchant.sendPacket(message);
	}

	@Test
	public void aMessageFromTheFeedReachesTheMerchantAndItsAnswerIsShownAndStored() throws Exception {
		merchantLogsIn();
		List<Message> got = new CopyOnWriteArrayList<>();
		// Packets arrive on Smack's thread while the test reads the list, hence the
		// CopyOnWriteArrayList.
		merchant.addPacketListener(p -> got.add((Message) p), new PacketTypeFilter(Message.class));
		MainActivity main = startLoggedIn("10001", "123456");
		assertTrue(SmackImpl.getInstance(main).isAuthenticated());

		main.findViewById(R.id.main_radio_two).performClick();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("降噪耳机"));
		ViewGroup feed = main.findViewById(R.id.tabhost_spec2_xlistview);
		rowWith(feed, "降噪耳机").findViewById(R.id.tab2_chat).performClick();
		ChatActivity chatScreen = next(main, ChatActivity.class);
		EditText input = chatScreen.findViewById(R.id.chat_msgtxt);
		input.setText("这款耳机有白色吗");
		// The caret goes to the end, so the face chosen next is appended after the typed text.
		input.setSelection(input.length());
		chatScreen.findViewById(R.id.chat_face).performClick();
		waitFor(() -> ((GridView) chatScreen.findViewById(R.id.face_gridview)).getChildCount() > 0);
		((GridView) chatScreen.findViewById(R.id.face_gridview)).getChildAt(0).performClick();
		chatScreen.findViewById(R.id.chat_send).performClick();

		waitFor(() -> !got.isEmpty());
		ChatBean sent = JSON.parseObject(got.get(0).getBody(), ChatBean.class);
		// The face is sent as a #[face/...]# token placed after the text.
		assertEquals("这款耳机有白色吗#[face/emoji_001.png]#", sent.getMsgContet());
		assertEquals("10001", sent.getFromUserId());
		assertEquals("10003", sent.getToUserId());

		merchantSays("有白色，今天下单明天发货");
		waitFor(() -> texts(chatScreen.getWindow().getDecorView()).contains("有白色，今天下单明天发货"));

		// Both messages are stored under the topic sender_receiver, 10001_10003. The user's own
		// message comes first and is marked read, and the answer comes second.
		List<ChatMsgBean> stored = DataBaseUtils.getInstance(main).getChatMsgDAO().queryForEq("chatTopic", "10001_10003");
		assertEquals(2, stored.size());
		assertTrue(stored.get(0).isReaded());
		assertEquals("有白色，今天下单明天发货", JSON.parseObject(stored.get(1).getMsgContent(), ChatBean.class).getMsgContet());
	}

	@Test
	public void answersWhileAwayAreMarkedUnreadListedAndPagedBack() throws Exception {
		merchantLogsIn();
		MainActivity main = startLoggedIn("10001", "123456");
		// Nine answers arrive while no chat screen is open.
		for (int i = 1; i <= 9; i++) {
			merchantSays("第" + i + "条回复");
		}
		Dao<ChatMsgBean, Integer> rows = DataBaseUtils.getInstance(main).getChatMsgDAO();
		// Waits until all nine rows have been stored before checking the unread badge.
		waitFor(() -> count(rows) == 9);

		main.findViewById(R.id.main_radio_four).performClick();
		waitFor(() -> main.findViewById(R.id.message_num) != null && main.findViewById(R.id.message_num).isShown());
		assertEquals("9", ((TextView) main.findViewById(R.id.message_num)).getText().toString());
		main.findViewById(R.id.menu_action_message).performClick();
		MessageListActivity list = next(main, MessageListActivity.class);
		ListView conversations = list.findViewById(R.id.message_xlist);
		// All nine messages come from one partner, so they form one conversation.
		assertEquals(1, conversations.getCount());
		assertTrue(texts(conversations).contains("王磊数码生活"));
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);

		ChatActivity chatScreen = next(list, ChatActivity.class);
		ListView history = chatScreen.findViewById(R.id.chat_list);
		// The screen first shows 8 of the 9 stored messages, leaving 1 for the next page.
		assertEquals(8, history.getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount());
		history.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// All events share the time t. A drag from y 100 to 600 in 50 px steps over the list,
		// starting at its top, acts as a pull-down that loads the older page.
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		// After the pull, 8 + 1 = 9 messages are in the list.
		assertEquals(9, history.getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount());
		history.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(history).contains("第1条回复"));
	}

	/**
	 * Wraps the checked SQLException so the count can be used inside waitFor's lambda.
	 */
	private static long count(Dao<ChatMsgBean, Integer> rows) {
		try {
			return rows.countOf();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aWrongChatPasswordFailsWithoutACrash() {
		// The wrong password leaves the chat session unauthenticated. Sending must then show the
		// failure toast and mark the message as not delivered, without crashing.
		MainActivity main = startLoggedIn("10001", "654321");
		assertFalse(SmackImpl.getInstance(main).isAuthenticated());
		Intent intent = new Intent(main, ChatActivity.class).putExtra("toUserId", "10003").putExtra("toNickName", "王磊数码生活");
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chatScreen.findViewById(R.id.chat_msgtxt)).setText("在吗");
		chatScreen.findViewById(R.id.chat_send).performClick();
		waitFor(() -> "消息发送失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(chatScreen.getWindow().getDecorView()).contains("未送达"));
	}
}
