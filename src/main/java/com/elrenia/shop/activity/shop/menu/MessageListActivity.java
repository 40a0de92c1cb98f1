/*
 * Shows one row per chat conversation stored in the local ORMLite database and lets the user open
 * or delete a conversation. queryData loads ChatMsgBean rows whose chatTopic contains the current
 * user id, grouped by topic, and gives the list to MessageAdapter. getView parses each stored
 * message into a ChatBean and keeps both beans as view tags. The click handler reads those tags to
 * choose the peer and open ChatActivity. Deleting, from the list's delete callback or a row's
 * delete button, asks for confirmation, removes every message in that topic and then queries
 * again.
 */
package com.elrenia.shop.activity.shop.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.chat.ChatBean;
import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.drag.BaseListView;
import com.elrenia.shop.view.drag.OnDeleteListioner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

public class MessageListActivity extends BaseActivity implements OnDeleteListioner{
	BaseListView mXlist;
	private MessageAdapter adapter;
	/**
	 * Null until queryData runs; onDelete indexes this list by adapter position, so it must stay
	 * the same list the adapter shows.
	 */
	private List<ChatMsgBean> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		mXlist=(BaseListView)findViewById(R.id.message_xlist);
		mXlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The beans come from tags set in getView on each bind, so the click always
				// reflects the data currently drawn in that row.
				View msg_nickname=view.findViewById(R.id.msg_nickname);
				View msg_content=view.findViewById(R.id.msg_content);
				
				ChatMsgBean bean=(ChatMsgBean) msg_nickname.getTag();
				ChatBean chatbean=(ChatBean) msg_content.getTag();
				
				String toUserId="";
				String toNickname="";
				String toUserImg="";
				// The peer is the to-side when msgType is 0 and the from-side otherwise. This
				// matches getView, so the chat that opens belongs to the name shown.
				if(bean.getMsgType()==0){
					toUserId=chatbean.getToUserId();
					toNickname=chatbean.getToNickName();
					toUserImg=chatbean.getToUserImg();
				}else{
					toUserId=chatbean.getFromUserId();
					toNickname=chatbean.getFromNickname();
					toUserImg=chatbean.getFromUserImg();
				}
				
				Bundle bd=new Bundle();
				bd.putString("toUserId",toUserId);
				bd.putString("toNickName", toNickname);
				bd.putString("toUserImg", toUserImg);
				HelpUtils.gotoActivity(MessageListActivity.this, ChatActivity.class, bd);
			}
		});
		
		mXlist.setDeleteListioner(this);
		// mlist is still null here; the adapter reports 0 rows until queryData supplies the list.
		adapter=new MessageAdapter(mlist);
		mXlist.setAdapter(adapter);
		adapter.setmOnDeleteListioner(this);
		
		//获取本地数据库数据
		queryData();
	}

	private void queryData() {
		Dao<ChatMsgBean, Integer> chatMsgDAO = DataBaseUtils.getInstance(getApplicationContext()).getChatMsgDAO();
		try {
			String uid = UserInfoUtils.getUserId(getApplicationContext());
			// groupBy collapses each topic to one row, and the like pattern keeps only topics
			// whose text contains the user id anywhere. The rows are ordered by id, descending.
			mlist = chatMsgDAO.queryBuilder().groupBy("chatTopic").orderBy("id", false).where().like("chatTopic", "%"+uid+"%").query();
			adapter.updateAdapter(mlist);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private View initHeaderView() {
		View headerView=View.inflate(getApplicationContext(), R.layout.header_messagelist, null);
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomerToast.showToast(MessageListActivity.this, "正在开发中...");
			}
		});
		return headerView;
	}
	
	
	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(final int ID) {
		ConfirmRelDialog dialog=new ConfirmRelDialog(this);
		dialog.showDialog("确定删除该组聊天记录吗?", new ConfirmRelDialog.DialogCallback() {
			@Override
			public void onPositiveClick() {
				// ID is the adapter position; it maps to the right conversation because the
				// adapter and this field hold the same list.
				ChatMsgBean bean=mlist.get(ID);
				String chatTopic = bean.getChatTopic();
				
				Dao<ChatMsgBean, Integer> chatMsgDAO = DataBaseUtils.getInstance(getApplicationContext()).getChatMsgDAO();
				try {
					// Removes every message in the topic, not just the single row that represents
					// it in the list.
					List<ChatMsgBean> deleList = chatMsgDAO.queryBuilder().where().eq("chatTopic", chatTopic).query();
					chatMsgDAO.delete(deleList);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Re-querying runs even if the delete threw, so the list always reflects what the
				// database now holds.
				queryData();
			}
		});
	}

	@Override
	public void onBack() {

	}
	
	/**
	 * Binds conversation rows and forwards delete-button taps to the listener set through
	 * setmOnDeleteListioner.
	 */
	private class MessageAdapter extends BaseAdapter {
		List<ChatMsgBean> mlist;
		private OnDeleteListioner mOnDeleteListioner;
		public MessageAdapter(List<ChatMsgBean> mlist){
			this.mlist=mlist;
		}
		public void updateAdapter(List<ChatMsgBean> mlist){
			this.mlist=mlist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mlist==null?0:mlist.size();
		}
		
		public void setmOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
			this.mOnDeleteListioner = mOnDeleteListioner;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=ViewHolder.get(getApplicationContext(), convertView, parent, R.layout.adapter_messagelist, position);
			ImageView  msg_img=(ImageView) holder.getView(R.id.msg_img);
			TextView msg_date=(TextView) holder.getView(R.id.msg_date);
			TextView msg_nickname=(TextView) holder.getView(R.id.msg_nickname);
			TextView msg_content=(TextView) holder.getView(R.id.msg_content);
			TextView delete=(TextView) holder.getView(R.id.txt_delete);
			
			ChatMsgBean bean=mlist.get(position);
			String msgcontent=bean.getMsgContent();
			// msgContent holds JSON text that is parsed into a ChatBean for the names, image, time
			// and message body.
			ChatBean chatbean=JSONObject.parseObject(msgcontent,ChatBean.class);
			String nickname="";
			String imgurl="";
			
			// These tags are what the item click handler in onCreate reads back.
			msg_nickname.setTag(bean);
			msg_content.setTag(chatbean);
			
			if(bean.getMsgType()==0){
				nickname=chatbean.getToNickName();
				imgurl=chatbean.getToUserImg();
			}else{
				nickname=chatbean.getFromNickname();
				imgurl=chatbean.getFromUserImg();
			}
			
			msg_nickname.setText(nickname);
			// An empty or null image path shows the default icon; otherwise the relative path is
			// appended to the server base address.
			if(imgurl==null||imgurl.equals("")){
				msg_img.setImageResource(R.drawable.icon_default);
			}else{
				String realUrl="http://203.0.113.10:8080/"+imgurl;
				ImageLoader.getInstance().displayImage(realUrl, msg_img,Globals.picOptions);
			}
			
			String createDate=chatbean.getTimeStamp();
			msg_date.setText(createDate);
			
			String content=chatbean.getMsgContet();
			msg_content.setText(content);
			// The listener is rebuilt on every bind, so a recycled view reports the position it is
			// showing now rather than a stale one.
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnDeleteListioner != null) {
						mOnDeleteListioner.onDelete(position);
					}
				}
			});
			return holder.getConvertView();
		}
	}
}
