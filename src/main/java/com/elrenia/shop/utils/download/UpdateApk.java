/*
 * Asks the user whether to install a newer app build and downloads its package file. updateAPK
 * stores the URL and shows a confirm dialog. On confirmation, checkNetWork looks at the network
 * type: type 4 downloads at once, 0 stops with a toast, and any other type asks again about data
 * charges. DownloadApk creates the target folder, names the file after the last path segment of
 * the URL, starts the progress notification and runs DowloadAsyncTask. That task calls
 * DownloadUtils.download on a background thread and forwards progress to the notification on the
 * UI thread. getFileFromBytes is a separate helper that writes a byte array to a path.
 */
package com.elrenia.shop.utils.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.CustomerToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * apk资源下载工具类
 */
public class UpdateApk {
	
	private DowloadAsyncTask tasks;
	
	private String fileName;

	Activity mActivity;
	
	String downloadUrl;
	
	/**
	 * Static, so every instance shares whichever folder was set last; DownloadApk sets it again
	 * before each download.
	 */
	private static String SDPATH = "";
	
	NotificationUtils utils;
	
	public UpdateApk(Activity mActivity) {
		
		this.mActivity = mActivity;
		
		SDPATH = Environment.getExternalStorageDirectory() + "/cjh/";
	}

	public boolean checkVersionCode(int newVersionCode) {
		boolean flag = false;
		int versionCode = HelpUtils.getVersionCode(mActivity);
		// Any difference counts as an update, including a lower version number.
		if (newVersionCode != versionCode) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	public void updateAPK(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		showUpdateDialog();
	}
	
	private void showUpdateDialog() {

		ConfirmRelDialog dialog = new ConfirmRelDialog(mActivity);
		dialog.showDialog("发现新版本，是否更新?", new ConfirmRelDialog.DialogCallback() {

			@Override
			public void onPositiveClick() {

				checkNetWork();
			}
		});
	}
	
	private void checkNetWork() {

		int i = HelpUtils.getNetWorkType(mActivity);
		// The codes come from HelpUtils.getNetWorkType, with 4 treated as Wi-Fi and 0 as not
		// connected.
		switch (i) {
		case 4: // Wi-Fi
			
			CustomerToast.showToast(mActivity, "当前网络为Wi-Fi环境，请放心下载！");
			DownloadApk();
			break;
			
		case 0: // 未连接
			
			CustomerToast.showToast(mActivity, "当前网络未连接，无法下载！");
			break;
		default:

			ConfirmRelDialog dialog = new ConfirmRelDialog(mActivity);
			dialog.showDialog("当前网络非Wi-Fi环境，下载将产生部分流量费用，确认下载?",new ConfirmRelDialog.DialogCallback() {
				
				@Override
				public void onPositiveClick() {
					
					DownloadApk();
				}
			});
			break;
		}

	 }
	
	private void DownloadApk() {
		
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/elrenia/";
        File dir = new File(SDPATH);
        if(!dir.exists())
        {
          dir.mkdirs();
        }
		
		// For example, a URL ending in /files/app.apk gives "app.apk"; a URL with no slash gives
		// the whole string.
		fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
				downloadUrl.length());
		
		String filePath = SDPATH+fileName;
        System.out.println("下载文件的名称："+fileName);
		// The notification gets the full file path so that its finished tap action opens this
		// file.
		utils = new NotificationUtils(mActivity);
		utils.setFilePath(filePath);
		utils.showProgressNotify();
		
		tasks = new DowloadAsyncTask();
		tasks.execute(downloadUrl);
	}
	
	private class DowloadAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			String neturl = params[0];
			
			DownloadUtils utils = DownloadUtils.getInstance(mActivity);
			
			String filePath = utils.download(neturl,fileName,SDPATH,
					new DownloadUtils.DownloadCallBack() {
						
						@Override
						public void downCallBack(int value) {
							
							// publishProgress moves each value to onProgressUpdate on the UI
							// thread.
							publishProgress(value);
						}
					});
			return filePath;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			System.out.println("进度:" + values[0]);
			
			int size = values[0];
			// Zero or negative values are ignored, leaving the notification at its last progress.
			if(size > 0){
				
				utils.setNotify(size);
				
				if (size == 100) {
					
					// When progress reaches 100, every key in "versionInfo" is removed.
					SharedPreferences preferences = mActivity.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
					preferences.edit().clear().commit(); 
				}
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	public static File getFileFromBytes(byte[] b, String outputFile) {
		// Exceptions are printed, not thrown; the File object is returned whether or not the write
		// succeeded, so callers cannot tell from the result.
		File file = null;
		BufferedOutputStream stream = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return file;
	}
	
}
