/*
 * Shows and updates one ongoing status-bar notification for a download, always under the fixed id
 * notifyId. showProgressNotify must be called first because it creates mBuilder, and setNotify
 * reuses that builder to post progress under the same id, replacing the earlier notification. At
 * 100 the notification gets a tap action from getDefalutIntent that opens the file at filePath as
 * an Android package, so setFilePath has to be called before then. The pending intent is created
 * once and cached.
 */
package com.elrenia.shop.utils.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elrenia.shop.R;

import java.io.File;

/**
 * 通知栏管理
 */
public class NotificationUtils {

	public NotificationManager mNotificationManager;

	Activity mActivity;

	private String filePath;

	boolean indeterminate = false;
	
	NotificationCompat.Builder mBuilder;
	
	/**
	 * Every notify call uses this id, so each update replaces the previous notification instead of
	 * adding one.
	 */
	int notifyId = 4609 ;
	
	int progress = 0;
	
	public NotificationUtils(Activity mActivity) {
		
		this.mActivity = mActivity;
		initService();
	}
	
	private void initService(){
		
		mNotificationManager = (NotificationManager) mActivity
				.getSystemService(mActivity.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 清除
	 * 
	 * @param id
	 */
	public void clearNotify(int id) {
		mNotificationManager.cancel(id);
	}
	
	/**
	 * 清除关于该服务的所有通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	PendingIntent pendingIntent;
	
	public PendingIntent getDefalutIntent(int flags) {

		// Built only on the first call; later calls return the cached intent and ignore new flags
		// or a changed file path.
		if(pendingIntent == null){
			
			if (filePath != null) {
	
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(mActivity, 1,
						intent, flags);
			} else {
				
				// Without a file path, the tap action is an empty intent.
				Intent intent = new Intent();
				
				pendingIntent = PendingIntent.getActivity(mActivity, 1,
						intent, flags);
			}
			
		}
		return pendingIntent;
	}

	public void setFilePath(String filePath) {
		
		this.filePath = filePath;
	}
	
	private void initNotify(){
		
		mBuilder = new NotificationCompat.Builder(mActivity);
		
		mBuilder.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon);
	}
	
	public void showProgressNotify(){
		
		initNotify();
		
		mBuilder.setContentTitle("等待下载")
		        .setContentText("进度:")
		        .setTicker("开始下载");
		
		// Indeterminate mode shows a moving bar; otherwise the bar shows progress out of 100.
		if(indeterminate){
			
			mBuilder.setProgress(0, 0, true);
		}else{
			
			mBuilder.setProgress(100, progress, false);
		}
		
		Notification mNotification = mBuilder.build();
		
		// Assigning the field replaces any flags set by the builder, leaving only the
		// ongoing-event flag.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		mNotificationManager.notify(notifyId, mNotification);
	}
	
	public void setNotify(int progress) {

		// Only exactly 100 switches to the finished state with its tap-to-install action; the
		// notification stays ongoing.
		if (progress == 100) {

			mBuilder.setContentTitle("下载完成");
			mBuilder.setContentText("点击安装");
			mBuilder.setContentIntent(getDefalutIntent(2));
			mBuilder.setOngoing(true);
			mBuilder.setProgress(100, progress, false);
			
			mNotificationManager.notify(notifyId, mBuilder.build());
			
		} else {
			
			mBuilder.setContentTitle("下载中");
			mBuilder.setContentText("进度:"+progress+"％");
			mBuilder.setProgress(100, progress, false);
			
			mNotificationManager.notify(notifyId, mBuilder.build());
		}
	}
}
