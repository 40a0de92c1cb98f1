/*
 * Wraps one Volley queue to send form-encoded POST requests and pass the server's JSON envelope
 * back to a single listener. One shared instance holds the listener, the optional loading dialog
 * and the per-request flags; the context given on its first creation is the one kept. Each
 * getInstance call after the first cancels requests tagged with the last URL, so fetching the
 * instance to start a new call drops the previous one. sendQequest checks connectivity, may show
 * the dialog, turns the params into a JSON string and hands off to requestRespone. That method
 * posts uid, appAccess, params and any default parameters, then routes "data" or errors to the
 * listener.
 */
package com.elrenia.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.LoadingProgress;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebserviceUtil {

	/**
	 * onResultResponese gets server replies with their success flag, onErrorResponese gets
	 * network, timeout and other request errors, and onRemoveListener is called when requests are
	 * cancelled through stopRequestByTag.
	 */
	public interface ResponeseListener {
		void onResultResponese(String result, boolean success);
		
		void onErrorResponese(ErrorCode e);
		
		void onRemoveListener();
	}

	public enum ErrorCode {
		TIME_OUT, SERVER_ERROR,NETWORK_ERROR
	}

	private static WebserviceUtil netWorkUtil = null;

	Activity mActivity;
	
	ResponeseListener responseListener;
	
	/**
	 * Shared by every request and created once, from the first context passed to getInstance.
	 */
	static RequestQueue mQueue = null;
	
	/**
	 * URL of the latest request; it is the cancel tag and also decides whether a response is still
	 * wanted.
	 */
	static String currentUrl = null;
	
	Context context;
	
	/**
	 * Reset to false after a response or error whenever a dialog exists, so setDialogEnable has to
	 * be called again before each request.
	 */
	boolean dialogEnable = false;
	
	/**
	 * Extra key/value pairs added to every request's form; each value is turned into a string with
	 * toString.
	 */
	HashMap<String, Object> DefaluParams;
	
	/**
	 * Whether a server message with codenum 406 is shown as a toast; it is read and reset to true
	 * for each request.
	 */
	boolean msgFlag = true;
	
	/**
	 * When true, failed requests hand the listener the whole raw response instead of the "data"
	 * field; it is not reset after use.
	 */
	boolean fullfalseFlag = false;
	
	private WebserviceUtil(Context context) {
		
		this.context = context;
	}

	/**
	 * 获取WebServiceUtil
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized WebserviceUtil getInstance(Context context) {

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		if (netWorkUtil == null) {
			netWorkUtil = new WebserviceUtil(context);
		} else {
			// Besides cancelling, this calls onRemoveListener on the listener that was current
			// before the new request.
			if(currentUrl !=null){
				
				netWorkUtil.stopRequestByTag(currentUrl);
			}
		}

		return netWorkUtil;

	}

	/**
	 * 发送请求
	 * 
	 * @param tag 
	 * 			  该请求的标示 
	 * @param url
	 *            请求地址
	 * @param params
	 * 		   请求参数
     * @param resListener
     *            void onResultResponese(String result, boolean success);
     *            void onErrorResponese(ErrorCode e);
     *            void onRemoveListener();
	 */
	public void sendQequest(final String url, String tag,
			HashMap<String, Object> params,
			ResponeseListener resListener) {

		// The listener and current URL are replaced before the connectivity check, so an offline
		// call still redirects later responses.
		responseListener = resListener;
		currentUrl = url;
		boolean flag = HelpUtils.checkNetworkConnection(context);

		if (!flag) {
			
			 CustomerToast.showToast(context,"网络没有连接，请检查网络设置");
			 resListener.onErrorResponese(ErrorCode.NETWORK_ERROR);
		} else {

			if (dialogEnable) {
				
				loadingDialog = LoadingProgress.getInstance();
				if (loadingDialog.mDialog != null) {

					if (loadingDialog.mDialog.isShowing()) {
						
						loadingDialog.mDialog.dismiss();
					}
				}
				loadingDialog.showRoundProcessDialog(mActivity);
			}

			String jsonParams = "";

			// Null or empty params send the "params" form field as an empty string.
			if(params !=null && params.size() >0){
				
				jsonParams = dealParams(params);
			}
			
			requestRespone(url, jsonParams);
		}
	}

	public void setDialogEnable(boolean dialogEnable,Activity mActivity) {
		
		this.dialogEnable = dialogEnable;
		this.mActivity = mActivity;
	}
	
	private class myCancleListener implements DialogInterface.OnCancelListener{

		String urlTag;
		
		public myCancleListener(String urlTag) {

			this.urlTag = urlTag;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			
			// Cancelling the dialog cancels every queued request tagged with this URL and notifies
			// the listener.
			stopRequestByTag(urlTag);
		}
	}
	
	public  void stopRequestByTag(final String tag){
		
		mQueue.cancelAll(tag);
		if(responseListener !=null){
			
			responseListener.onRemoveListener();
		}
	}
	
	public void setMsgFlag(boolean msgFlag) {
		this.msgFlag = msgFlag;
	}

	public void setFullfalseFlag(boolean fullfalseFlag) {
		this.fullfalseFlag = fullfalseFlag;
	}

	private static final int MY_SOCKET_TIMEOUT_MS = 5*1000;//默认超时时间
	
	private LoadingProgress loadingDialog;

	/**
	 * 请求进行应答
	 * 
	 * @param url
	 * @param params
	 * 
	 * @return
	 */
	private Request requestRespone(final String url, final String params) {

		// 是否提示服务器消息只对本次请求有效，与 dialogEnable 一样
		final boolean showMsg = msgFlag;
		// Reset at once, so setMsgFlag(false) affects only this request.
		msgFlag = true;
		StringRequest myRequest = new StringRequest(Request.Method.POST, Globals.local(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						if(loadingDialog !=null){
							
							loadingDialog.dismiss();
							dialogEnable = false;
						}
						
						// This compares references: if a later request stored a different String
						// object, this response is dropped without notifying the listener, though
						// the dialog is still dismissed.
						if (currentUrl == url) {
							
							System.out.println("response:" + response);
							Boolean isSuccess = (Boolean)UserInfoUtils.getValueByJsonKey(response, "success");
							String data = UserInfoUtils.getValueByJsonKey(response, "data").toString();
							
							if (isSuccess) {
								
								if(responseListener !=null){
									
									responseListener.onResultResponese(data, isSuccess);
								}
									
							} else {
								// Code 406 means the server sent a message meant for the user,
								// shown only when showMsg is true; any other failure gets a
								// generic toast.
								if((Integer)UserInfoUtils.getValueByJsonKey(response, "codenum")==406){
									if (showMsg) {
										String msg = (String) UserInfoUtils.getValueByJsonKey(response, "msg");
										 CustomerToast.showToast(context, msg);
									}
								}else{
									
									 CustomerToast.showToast(context, "服务器异常");
								}
							
								if(responseListener !=null){
									
									if(fullfalseFlag){
										
										responseListener.onResultResponese(response, isSuccess);
									}else{
										
										responseListener.onResultResponese(data, isSuccess);
									}
								}
							}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
					if(loadingDialog !=null){
						
						loadingDialog.dismiss();
						dialogEnable = false;
					}
					
					// A timeout is checked first and reported as TIME_OUT; any other error becomes
					// SERVER_ERROR.
					if(error instanceof TimeoutError){
						
						System.out.println("超时");
						CustomerToast.showToast(context, "请求超时");
						responseListener.onErrorResponese(ErrorCode.TIME_OUT);
						
					} else if(responseListener !=null) {
						
						CustomerToast.showToast(context, "请求服务器异常");
						responseListener.onErrorResponese(ErrorCode.SERVER_ERROR);
					}
				}
			}
			) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					Map<String, String> map = new HashMap<String, String>();
					
					String uid = UserInfoUtils.getUserId(context).trim();
					// getUserId never returns null, so uid is added only when a user is signed in.
					if (uid != null && !uid.equals("")) {
						map.put("uid", uid);
					}

					map.put("appAccess", "1");
					map.put("params", params);
					
					// Default parameters are put after the fixed keys, so a default with the same
					// name replaces uid, appAccess or params.
					if(DefaluParams != null){
						Iterator<String> itara = DefaluParams.keySet().iterator();
						while(itara.hasNext()){
							String key = itara.next();
							String value = DefaluParams.get(key).toString();
							map.put(key, value);
						}
					}
					return map;
				}
		};

		if (url != null && !url.equals("")) {
			
			myRequest.setTag(url);
		}

	    //设置超时
		myRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
		           1,
		            1f));
		 
		mQueue.add(myRequest);

		return myRequest;
	}
	
	/**
	 * 设置默认参数值
	 * @param defaluParams
	 */
	public void setDefaluParams(HashMap<String,Object> defaluParams) {

		DefaluParams = defaluParams;
	}
	
	/**
	 * 处理参数
	 * 
	 * @param params
	 * 
	 * @return
	 */
	private String dealParams(HashMap<String, Object> params) {

		JSONObject json = new JSONObject();
		// For example, a map holding page=1 becomes the string {"page":1}.
		json.putAll(params);
		return json.toString();
	}

	boolean paramsFlag = false;
	
	/**
	 * 设置是否添加公共参数
	 * @param flag
	 * @param params
	 */
	public void setParams(boolean flag,HashMap<String, Object> params){
		this.paramsFlag = flag;
		// Sets the same default-parameter map as setDefaluParams, and also stores the flag.
		DefaluParams = params;
	}
}
