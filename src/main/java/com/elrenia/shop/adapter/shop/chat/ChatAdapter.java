/*
 * Draws chat messages as right-hand bubbles for msgType 0 (sent) and left-hand bubbles otherwise
 * (received). Each ChatMsgBean's msgContent is JSON, parsed into a ChatBean for the text and
 * timestamp. The text goes through getFace, which replaces emoji markers with images from assets.
 * The constructor picks the other party's avatar from the newest messages, and the user's own
 * avatar comes from stored user info. A sent message that is not yet read shows a tappable status
 * that hands the message to ChatResendCallback.
 */
package com.elrenia.shop.adapter.shop.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.chat.ChatBean;
import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {
	
	List<ChatMsgBean> chatList;
	Context mContext;
	
	/**
	 * Image paths appended to the server base address when avatars load; an empty value skips
	 * loading.
	 */
	String mineImg = "";
	String toImg = "";
	String toNickName = "";
	
	ChatResendCallback chatResendCallback;
	
	/**
	 * Walks from the last message backwards: the first received message (type 1) supplies the
	 * other party's avatar and nickname and ends the search; a sent message supplies its recipient
	 * avatar and ends it only if that is non-empty.
	 */
	public ChatAdapter(List<ChatMsgBean> list,Context mContext){
		this.chatList = list;
		this.mContext = mContext;
		
		if(list != null && list.size() > 0){
			int size = list.size()-1;
			for (int i = size; i >= 0; i--) {
				ChatMsgBean chatBean = list.get(i);
				String msgContent = chatBean.getMsgContent();
				
				ChatBean bean = JSONObject.parseObject(msgContent,ChatBean.class);
				if(chatBean.getMsgType() == 1){
					toImg = bean.getFromUserImg();
					toNickName = bean.getFromNickname();
					break;
				}else{
					toImg = bean.getToUserImg();
					if(toImg != null && !toImg.equals("")){
						break;
					}
				}
			}
		}
		// Own avatar path, read from the stored user value "headimgurl" and trimmed.
		mineImg = UserInfoUtils.getUserValueByKey(mContext,"headimgurl").trim();
	}

	@Override
	public int getCount() {
		return chatList == null ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setChatResendCallback(
			ChatResendCallback chatResendCallback) {
		this.chatResendCallback = chatResendCallback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_chat,position);
		
		View view = holder.getConvertView();
		
		View containerLeft = holder.getView(R.id.left_container);
		View containerRight = holder.getView(R.id.right_container);
		
		
		TextView chat_time = (TextView)holder.getView(R.id.chat_time);
		TextView chat_status = (TextView)holder.getView(R.id.chat_status);
		final ChatMsgBean chatBean = chatList.get(position);
		
		String msgContent = chatBean.getMsgContent();
		
		// The content JSON is parsed again on every bind.
		ChatBean bean = JSONObject.parseObject(msgContent,ChatBean.class);
		
		if(chatBean.getMsgType() == 0){//发信息
			containerLeft.setVisibility(View.GONE);
			containerRight.setVisibility(View.VISIBLE);
	
			ImageView rightIcon = (ImageView)holder.getView(R.id.right_icon);
			TextView rightText = (TextView)holder.getView(R.id.right_body);
			if(mineImg!=null&&!mineImg.equals("")){
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" +mineImg, rightIcon,Globals.picOptions);
			}
			
			String content = bean.getMsgContet();
			rightText.setText(getFace(content));
			
			// An unread sent message shows the status and resend tap; the else branch clears the
			// listener so a recycled row does not keep another message's resend handler.
			if(!chatBean.isReaded()){
				chat_status.setVisibility(View.VISIBLE);
				chat_status.setText("未送达");
				chat_status.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(chatResendCallback != null){
							chatResendCallback.resend(chatBean);
						}
					}
				});
			}else{
				chat_status.setOnClickListener(null);
				chat_status.setVisibility(View.GONE);
				chat_status.setText("已送达");
			}
			
		}else{//接收信息
			// Any msgType other than 0 is drawn on the left with the other party's avatar, and the
			// status view is hidden.
			containerLeft.setVisibility(View.VISIBLE);
			containerRight.setVisibility(View.GONE);
			
			ImageView leftIcon = (ImageView)holder.getView(R.id.left_icon);
			TextView leftText = (TextView)holder.getView(R.id.left_body);
			if(toImg!=null&&!toImg.equals("")){
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+toImg, leftIcon,Globals.picOptions);
			}
			
			String content = bean.getMsgContet();
			leftText.setText(getFace(content));
			chat_status.setVisibility(View.GONE);
		}
		
		
		
		chat_time.setText(bean.getTimeStamp());
		
		return view;
	}
	
	/**翻译表情**/
	private SpannableStringBuilder getFace(String txt){
        SpannableStringBuilder sb = new SpannableStringBuilder(txt);

        // Matches markers of the form "#[face/emoji_NNN.png]#" with exactly three digits.
        String regex="(\\#\\[face/emoji_)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(txt);
        
        while (m.find()) {
            String tempText = m.group();
            // Strips "#[" and "]#" to leave the asset path, e.g. "face/emoji_001.png".
            String png = tempText.substring("#[".length(),tempText.length() - "]#".length());
            InputStream is = null;
            try {
                is = mContext.getAssets().open(png);
                // The image span covers the whole marker, so the marker text is drawn as the
                // picture; if the asset cannot be opened, the error is printed and the marker
                // stays as plain text.
                sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(is)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return sb;
    }
	
	
	public interface ChatResendCallback{
		void resend(ChatMsgBean chatBean);
	}

}
