/*
 * Runs the buyer–seller chat screen for one conversation. It loads the newest messages for a topic
 * from the local ORMLite table and pages back through history on pull-to-refresh. It sends typed
 * text, which may contain emoji image spans, through the shared SmackImpl connection. onCreate
 * must read the intent extras and the user's own fields before initView and initData, because the
 * topic built from both user ids keys every query. Sends run on an AsyncTask that reports through
 * UIHandler, which reloads the list from the database. Incoming messages arrive via msgCallBack,
 * are appended to mChatList and are shown through the same handler.
 */
package com.elrenia.shop.activity.shop.menu;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.shop.chat.ChatAdapter;
import com.elrenia.shop.adapter.shop.chat.FaceAdapter;
import com.elrenia.shop.chat.ChatBean;
import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.chat.XmppGlobals;
import com.elrenia.shop.chat.smack.SmackImpl;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 商家与买家聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	TextView title_chattxt; // 标题
	Button chat_send; // 发送按钮
	ImageView chat_face; // 表情按钮
	EditText edit_msgtxt; // 输出文字
	XListView msgListview; // 消息列表
	View face_container; // 表情的容器
	ViewPager face_viewpager;// 表情选择的ViewPager
	RadioGroup face_invalted; // faceViewpager的指引标志
	/**
	 * Peer's id, nickname and avatar, read from the intent extras; toUserId is also the target of
	 * every send.
	 */
	String toUserId = "";
	String toNickName = "";
	String toUserImg = "";
	SmackImpl smackImpl; // 连接服务器的单利

	/**
	 * Number of pages of pageSize rows currently loaded. It is static, so every instance of this
	 * screen shares it. initData sets it to 1, and queryData raises it before querying and lowers
	 * it again when no new rows arrive.
	 */
	public static volatile int currentPage = 0;  //当前页面
	/**
	 * Rows per page: the first load reads the newest 8 rows, and page n reads the newest n*8.
	 */
	public static final int pageSize = 8;  // 消息分页
	/**
	 * Emoji per pager page; with the 7 grid columns set in initFace this gives three rows.
	 */
	public static final int facePageSize = 21; // face分页

	String userId;
	String fromNickname;
	String fromImg;

	/**
	 * Conversation key built from both user ids; every query filters on it and every outgoing bean
	 * carries it.
	 */
	String chatTopic;
	private ChatAdapter adapter;
	FaceAdapter faceadapter;
	/**
	 * Messages in display order, oldest first; the adapter renders this list directly, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	List<ChatMsgBean> mChatList;
	List<View> views;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// 获取intent数据
		Bundle bd = getIntent().getExtras();
		toUserId = bd.getString("toUserId");
		toNickName = bd.getString("toNickName");
		toUserImg = bd.getString("toUserImg");
		userId = UserInfoUtils.getUserId(getApplicationContext());
		fromNickname = UserInfoUtils.getUserValueByKey(getApplicationContext(), "nickname");
		fromImg = UserInfoUtils.getUserValueByKey(getApplicationContext(), "headimgurl");
		// Must be computed before initData, whose query filters on it.
		chatTopic = XmppGlobals.getChatTopic(userId, toUserId);
		initView();
		initData();
	}

	private void initView() {
		title_chattxt = (TextView) findViewById(R.id.title_chattxt);
		chat_send = (Button) findViewById(R.id.chat_send);
		chat_face = (ImageView) findViewById(R.id.chat_face);
		edit_msgtxt = (EditText) findViewById(R.id.chat_msgtxt);
		msgListview = (XListView) findViewById(R.id.chat_list);
		face_container = findViewById(R.id.face_container);
		face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
		face_invalted = (RadioGroup) findViewById(R.id.face_invalted);
		initFace();
		// 设置监听
		chat_send.setOnClickListener(this);
		// XListView 的属性设置
		msgListview.setPullLoadEnable(false);
		msgListview.setPullRefreshEnable(true);
		// Pull-to-refresh is the only paging trigger, since load-more is disabled just above.
		msgListview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				queryData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Registers msgCallBack on the shared SmackImpl instance so incoming messages are appended
		// to this screen's list.
		if (smackImpl == null) {
			smackImpl = SmackImpl.getInstance(getApplicationContext());
			smackImpl.setMsgCallBack(msgCallBack);
		}
		title_chattxt.setText(toNickName);
		chat_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the emoji panel and hides the keyboard in both cases.
				if (face_container.getVisibility() == View.GONE) {
					face_container.setVisibility(View.VISIBLE);
				} else {
					face_container.setVisibility(View.GONE);
				}
				hideSoftInput(edit_msgtxt);
			}
		});
	}

	/**
	 * Runs when an emoji cell is tapped: it builds the image span for that name and inserts it at
	 * the cursor.
	 */
	FaceAdapter.FaceCallBack faceCallBack = new FaceAdapter.FaceCallBack() {
		@Override
		public void callback(String emojiName) {
			System.out.println(emojiName);
			insert(getFace(emojiName));
			hideSoftInput(edit_msgtxt);
		}
	};

	/**
	 * Builds one GridView page per 21 asset names under "face", rounding up: 45 files give 45/21 =
	 * 2 with remainder 3, so 3 pages. Each page gets a FaceAdapter holding the full name array and
	 * its page index, plus one RadioButton indicator.
	 */
	private void initFace() {
		try {
			views = new ArrayList<View>();
			String[] faces = getAssets().list("face");
			int size = faces.length;
			int page = 0;
			if (size % ChatActivity.facePageSize == 0) {
				page = size / ChatActivity.facePageSize;
			} else {
				page = size / ChatActivity.facePageSize + 1;
			}
			for (int i = 0; i < page; i++) {
				View view = View.inflate(getApplicationContext(), R.layout.face_gridview, null);
				GridView grid = (GridView) view.findViewById(R.id.face_gridview);
				FaceAdapter adapter = new FaceAdapter(getApplicationContext(), faces, i);
				adapter.setFaceCallBack(faceCallBack);
				grid.setAdapter(adapter);
				grid.setNumColumns(7);
				views.add(view);

				RadioButton button = new RadioButton(this);
				// Indicator ids are 8213 plus the page index; onPageSelected and the initial check
				// use the same offset, so all three must change together.
				button.setId(i + 8213);
				button.setButtonDrawable(R.drawable.selector_point);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				button.setLayoutParams(params);
				face_invalted.addView(button);
			}
			SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(views);
			face_viewpager.setAdapter(adapter);
			face_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageSelected(int index) {
					face_invalted.check(8213 + index);
				}
			});
			face_invalted.check(8213);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any selected text with the given text, or inserts it at the cursor when nothing is
	 * selected.
	 */
	private void insert(CharSequence text) {
		int iCursorStart = Selection.getSelectionStart(edit_msgtxt.getText());
		int iCursorEnd = Selection.getSelectionEnd(edit_msgtxt.getText());
		if (iCursorStart != iCursorEnd) {
			edit_msgtxt.getText().replace(iCursorStart, iCursorEnd, "");
		}
		// Re-reads the cursor because the deletion above moves the selection end to the old start.
		int iCursor = Selection.getSelectionEnd(edit_msgtxt.getText());
		(edit_msgtxt.getText()).insert(iCursor, text);
	}

	/**
	 * Appends the marker text "#[name]#" and covers the whole marker with an ImageSpan decoded
	 * from the asset of that name. The field therefore shows the picture while
	 * getText().toString() yields the marker. If opening or decoding fails, the marker is returned
	 * as plain text without a span.
	 */
	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		InputStream in = null;
		try {
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			in = getAssets().open(png);
			sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(in)),
					sb.length() - tempText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	DataBaseUtils dataBaseUtils = null;

	/**
	 * Reads the newest pageSize rows for this topic ordered by id descending, then walks them
	 * backwards so mChatList holds them oldest first. Received messages (type 1) that are still
	 * unread are marked read and written back.
	 */
	private void initData() {
		Dao<ChatMsgBean, Integer> chatMsgDAO = DataBaseUtils.getInstance(getApplicationContext()).getChatMsgDAO();
		try {
			mChatList = new ArrayList<ChatMsgBean>();
			List<ChatMsgBean> datalist = chatMsgDAO.queryBuilder().offset(0).limit(pageSize).orderBy("id", false)
					.where().eq("chatTopic", chatTopic).query();
			if (datalist != null && datalist.size() > 0) {
				for (int i = datalist.size() - 1; i >= 0; i--) {
					ChatMsgBean bean = datalist.get(i);					
					if(bean.getMsgType()==1 && !bean.isReaded()){
						bean.setReaded(true);
						chatMsgDAO.update(bean);
					}
					mChatList.add(bean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// One page is now shown, so the next refresh asks for two pages.
		currentPage = 1;
		adapter = new ChatAdapter(mChatList, getApplicationContext());
		msgListview.setAdapter(adapter);
		// Resending deletes the stored row for the bean, then sends the same bean again through
		// MsgAsyncTask; the toast shows the bean's id.
		adapter.setChatResendCallback(new ChatAdapter.ChatResendCallback() {
			@Override
			public void resend(ChatMsgBean bean) {
				DataBaseUtils dataBaseUtils = DataBaseUtils.getInstance(getApplicationContext());
				Dao<ChatMsgBean, Integer> chatMsgDAO = dataBaseUtils.getChatMsgDAO();
				try {
					chatMsgDAO.delete(bean);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				CustomerToast.showToast(ChatActivity.this, bean.getId() + "");
				MsgAsyncTask task = new MsgAsyncTask();
				task.execute(bean);
			}
		});

		// Scrolls to the newest message when anything was loaded.
		if (mChatList != null && mChatList.size() > 0) {
			msgListview.setSelection(mChatList.size() - 1);
		}
	}

	/**
	 * Re-queries the newest currentPage*pageSize rows from offset 0 instead of fetching only the
	 * next page, then rebuilds mChatList oldest first. With 8 rows shown, currentPage goes from 1
	 * to 2 and the query asks for 16. If only 8 come back, that is no more than before, so the
	 * page number returns to 1 and a no-more toast shows.
	 */
	private void queryData() {
		dataBaseUtils = DataBaseUtils.getInstance(getApplicationContext());
		Dao<ChatMsgBean, Integer> chatMsgDAO = dataBaseUtils.getChatMsgDAO();
		try {
			currentPage = currentPage + 1;
			List<ChatMsgBean> datalist = chatMsgDAO.queryBuilder().offset(0).limit(currentPage * pageSize)
					.orderBy("id", false).where().eq("chatTopic", chatTopic).query();
			if (datalist != null && datalist.size() > 0) {
				int oldSize = mChatList.size();
				int newSize = datalist.size();
				if (newSize > oldSize) {
					mChatList.clear();
					for (int i = datalist.size() - 1; i >= 0; i--) {
						ChatMsgBean bean = datalist.get(i);
						mChatList.add(bean);
					}
					adapter.notifyDataSetChanged();
					// Positions the list at row 8 after the reload.
					msgListview.setSelection(8);
				} else {
					currentPage = currentPage - 1;
					CustomerToast.showToast(this, "没有更多了!");
				}
			} else {
				// No rows at all for this topic: restore the page counter and tell the user.
				currentPage = currentPage - 1;
				CustomerToast.showToast(this, "没有数据!");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even after an SQLException, so the pull-to-refresh indicator always stops.
		msgListview.stopRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send: // 发送消息
			// Text is trimmed before the check, so input made only of spaces is refused.
			if (StringUtils.isEmpty(edit_msgtxt.getText().toString().trim())) {
				CustomerToast.showToast(getApplicationContext(), "不能发送空内容!");
				break;
			} else {
				sendMsg();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMsg() {
		// Builds a ChatBean payload (type 1, trimmed text, both users' ids, names and avatars) and
		// stores its JSON as the content of a ChatMsgBean with msgType 0, the sent type. The bean
		// is shown at once and then sent off the main thread. One timestamp serves as both the
		// payload time and createDate.
		String timeStamp = DateTimeUtil.getNowDateTime();
		ChatBean chatbean = new ChatBean();
		chatbean.setChatTopic(chatTopic);
		chatbean.setType(1);
		chatbean.setMsgContet(edit_msgtxt.getText().toString().trim());
		chatbean.setFromUserId(userId);
		chatbean.setFromNickname(fromNickname);
		chatbean.setFromUserImg(fromImg);
		chatbean.setToUserId(toUserId);
		chatbean.setToNickName(toNickName);
		chatbean.setToUserImg(toUserImg);
		chatbean.setTimeStamp(timeStamp);
		String msgContent = JSONObject.toJSONString(chatbean);
		ChatMsgBean bean = new ChatMsgBean();
		bean.setChatTopic(chatTopic);
		bean.setMsgContent(msgContent);
		bean.setCreateDate(timeStamp);
		bean.setMsgType(0);
		bean.setReaded(false);
		// Shown immediately; the handler later clears the list and reloads it from the database
		// whether the send succeeded or failed.
		mChatList.add(bean);
		adapter.notifyDataSetChanged();
		msgListview.setSelection(mChatList.size() - 1);
		MsgAsyncTask task = new MsgAsyncTask();
		task.execute(bean);
	}

	/**
	 * Sends the bean to toUserId through smackImpl on a background thread, then posts 2 (sent) or
	 * 3 (failed) to UIHandler, which does all UI work.
	 */
	private class MsgAsyncTask extends AsyncTask<ChatMsgBean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(ChatMsgBean... params) {
			ChatMsgBean bean = params[0];
			boolean flag = smackImpl.sendMessage(toUserId, bean);
			System.out.println("消息发送：" + flag);
			if (flag) {
				UIHandler.sendEmptyMessage(2);
			} else {
				UIHandler.sendEmptyMessage(3);
			}
			return flag;
		}
	}

	/**
	 * Wraps an incoming body as a received (type 1), already-read bean, appends it to mChatList
	 * and asks UIHandler to redraw.
	 */
	private SmackImpl.MsgCallBack msgCallBack = new SmackImpl.MsgCallBack() {
		@Override
		public void MessageCallBack(String body) {
			ChatMsgBean bean = new ChatMsgBean();
			bean.setMsgType(1);
			bean.setReaded(true);
			bean.setMsgContent(body);
			bean.setCreateDate(DateTimeUtil.getNowDateTime());
			mChatList.add(bean);
			UIHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Applies results on the main thread. Message 1 redraws after a received message. Messages 2
	 * and 3 toast the send result, clear the input and reload from scratch.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// queryData increments the page first, so the next refresh loads one page beyond
				// the rows now shown.
				currentPage = mChatList.size() / pageSize;
				// Redraws with the appended bean and scrolls to it.
				adapter.notifyDataSetChanged();
				msgListview.setSelection(mChatList.size() - 1);
				System.out.println("msgCallBack");
			} else if (msg.what == 2) {
				CustomerToast.showToast(getApplicationContext(), "消息发送成功!");
				edit_msgtxt.setText("");
				// Resetting to 0 makes queryData's increment bring it to 1, so the reload reads
				// the newest 8 rows into the emptied list.
				currentPage = 0;
				mChatList.clear();
				queryData();
			} else if (msg.what == 3) {
				CustomerToast.showToast(getApplicationContext(), "消息发送失败!");
				edit_msgtxt.setText("");
				currentPage = 0;
				mChatList.clear();
				queryData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// dataBaseUtils is assigned only in queryData, so it is closed here only if a refresh or
		// send result ran.
		if (dataBaseUtils != null && dataBaseUtils.isOpen()) {
			dataBaseUtils.close();
		}
		super.onDestroy();
	}

}
