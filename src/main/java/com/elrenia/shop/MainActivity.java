/*
 * Hosts the app's four-tab shell. A radio group picks a position from 0 to 3, and setTabPosition
 * hides every tab fragment, then adds the chosen one on first use or shows it again later,
 * reloading some tabs' data. On create it compares a cached server version with the installed one
 * and starts an APK download if the server's is newer; otherwise logged-in users may get a
 * once-a-day sign dialog. Scan results from onActivityResult are routed by their text to a join
 * request, a product page or a recharge page, with network results reaching the UI through
 * mcaptureHandler message codes 1 to 4.
 */
package com.elrenia.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.wallet.RechargeActivity;
import com.elrenia.shop.chat.XmppService;
import com.elrenia.shop.fragment.shop.TabFragmentSpec1;
import com.elrenia.shop.fragment.shop.TabFragmentSpec2;
import com.elrenia.shop.fragment.shop.TabFragmentSpec3;
import com.elrenia.shop.fragment.shop.TabFragmentSpec4New;
import com.elrenia.shop.popupDialog.SignDialog;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.download.UpdateApk;

import java.util.HashMap;

public class MainActivity extends FragmentActivity {
	/**
	 * Time of the last back press that showed the exit hint; together with flag it gives the
	 * press-twice-within-two-seconds behaviour in onBackPressed.
	 */
	long lastTime = 0;
	boolean flag = false;
	public static final int SCAN_CODE = 1;
	private RadioGroup mRadioGroup;
	/**
	 * Index 0 to 3 of the visible tab; saved in the instance state and re-applied on every resume.
	 */
	int currentPosition = 0;
	/**
	 * Each tab is null until setTabPosition creates it or onAttachFragment picks up a fragment the
	 * manager re-attaches.
	 */
	TabFragmentSpec1 FraTab1;
	TabFragmentSpec2 FraTab2;
	TabFragmentSpec3 FraTab3;
	TabFragmentSpec4New FraTab4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(new myGroupChangeListener());
		initView();
		// An empty cached string means no version info is stored, so only the sign check runs.
		SharedPreferences preferences = getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
		String versionStr = preferences.getString("versionStr", "");
		if (!versionStr.equals("")) { // 存在主要判断是否需要更新
			JSONObject obj = JSONObject.parseObject(versionStr);
			int localVersionCode = HelpUtils.getVersionCode(this);
			int serverVersionCode = obj.getIntValue("version_no");
			// For example, server 12 and local 11 start the update and skip the sign dialog; equal
			// or lower versions go to the sign check instead.
			if (serverVersionCode > localVersionCode) {// 获取网络最新版本新，更新
				String download_url = obj.getString("download_url");
				if (download_url != null && !download_url.equals("")) {
					// The cache is cleared before the download starts, so a later launch does not
					// start the same update again unless new version info is stored.
					preferences.edit().clear().commit();
					UpdateApk apk = new UpdateApk(this);
					apk.updateAPK(download_url);
				}
			} else {
				if (UserInfoUtils.isLogin(getApplicationContext())) {
					signShow();
				}
			}
		} else {
			if (UserInfoUtils.isLogin(getApplicationContext())) {
				signShow();
			}
		}
	}

	/**
	 * 签到窗口
	 */
	private void signShow() {
		// The dialog is skipped when offline or without a user id. It is also skipped when the
		// uid+date flag is true or the date stored under the uid already equals today, so it shows
		// at most once per user per day.
		boolean flag = HelpUtils.checkNetworkConnection(getApplicationContext());
		if (flag) {
			String uid = UserInfoUtils.getUserId(getApplicationContext());
			if (!(uid == null || uid.equals(""))) {
				SharedPreferences signPreferences = getSharedPreferences(
						"SignInfo", 0);
				String localDate = DateTimeUtil.getStringDate().trim();
				boolean isFlag = signPreferences.getBoolean(uid + localDate,
						false); // 是否签到过,key(uid+date)
				if (!isFlag) {
					String str = signPreferences.getString(uid, "");// uid下是否存在date
					if (!str.equals(localDate)) {
						SignDialog dialog = new SignDialog(this);
						dialog.showDialog(new SignDialog.SignCallBack() {
							@Override
							public void callBack() {
							}
						});
						// Today's date is stored under the uid right after the dialog is shown,
						// and that is what stops a repeat today; the callback itself does nothing.
						signPreferences.edit().putString(uid, localDate)
								.commit();
					}
				}
			}
		}
	}

	private void initView() {
		// The listener ignores position 0 here because currentPosition is already 0, so the
		// explicit call below is what shows the first tab.
		mRadioGroup.check(R.id.main_radio_one);
		currentPosition = 0;
		setTabPosition(currentPosition);
	}

	/**
	 * RaidoGruop监听事件
	 */
	private class myGroupChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int position = 0;
			// An unknown id leaves position at 0.
			switch (checkedId) {
			case R.id.main_radio_one:
				position = 0;
				break;
			case R.id.main_radio_two:
				position = 1;
				break;
			case R.id.main_radio_three:
				position = 2;
				break;
			case R.id.main_radio_four:
				position = 3;
				break;
			}
			// Reselecting the current tab does nothing; only a real change runs the hide/show
			// cycle.
			if (currentPosition != position) {
				currentPosition = position;
				setTabPosition(currentPosition);
			}
		}
	}

	/**
	 * 二维码回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful scan request is handled; every other result goes straight to super.
		if ((requestCode == SCAN_CODE) && (resultCode == RESULT_OK)) {
			String code = data.getStringExtra("Code");
			System.out.println("mainactivity:" + code);
			if (!UserInfoUtils.isLogin(this)) {
				// Message 3 shows the not-logged-in toast on the handler.
				mcaptureHandler.sendEmptyMessage(3); //尚未登录
				return;
			} else {
				if (code.contains("http://www.shop.example/shop/customer/invite")) { // 我的二维码
					// The invite id runs from just after "invite" to the last dot, or to the end
					// if no dot follows. For example, a code ending "invite123.shtml" yields
					// "123", which message 4 passes to reqeustJoin.
					int index = code.indexOf("invite") + 6; // 结束包含invite
					int lastIndex = code.lastIndexOf(".");
					if (lastIndex < index) {
						lastIndex = code.length();
					}
					String str = code.substring(index, lastIndex);
					System.out.println(code + "::::" + str);
					Message msg = new Message();
					msg.what = 4;
					msg.obj = str;
					mcaptureHandler.sendMessage(msg);
				} else if (code.contains("http://www.shop.example/shop/product")) { // 商品二维码
					// This uses the last "product" in the text, so a code ending "product45.shtml"
					// yields spid "45".
					int index = code.lastIndexOf("product") + 7; // 结束包含product
					int lastIndex = code.lastIndexOf(".");
					if (lastIndex < index) {
						lastIndex = code.length();
					}
					String str = code.substring(index, lastIndex);
					Bundle bd = new Bundle();
					bd.putString("spid", str);
					HelpUtils.gotoActivity(MainActivity.this,
							ShopInfoActivity.class, bd);
					System.out.println(str);
				} else if (code.contains("http://www.shop.example/shop/init")) { // 安装二维码，不做处理
				} else if (code.contains("CJHMERCHANT_")) {
					// Everything after the merchant prefix is passed as the merchant id to the
					// recharge page.
					String merchantId = code.substring("CJHMERCHANT_".length(),
							code.length());
					System.out.println("merchantId:" + merchantId);

					Bundle bd = new Bundle();
					bd.putString("merchantId", merchantId);
					HelpUtils.gotoActivity(MainActivity.this,
							RechargeActivity.class, bd);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the merchant id with a progress dialog enabled. Success sends message 1, a failed
	 * response sends message 2 carrying its "msg" field, and a transport error shows a toast
	 * directly.
	 */
	public void reqeustJoin(String merchantId) {
		{
			WebserviceUtil webserviceUtil = WebserviceUtil
					.getInstance(getApplicationContext());
			webserviceUtil.setDialogEnable(true, this);
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("merchantId", merchantId);
			webserviceUtil.setParams(true, hashmap);
			webserviceUtil.setFullfalseFlag(true);
			webserviceUtil
					.sendQequest(
							"http://203.0.113.10/shop/customer/distribution.shtml",
							"", null, new WebserviceUtil.ResponeseListener() {
								@Override
								public void onResultResponese(
										String strResponse, boolean success) {
									if (success) {
										System.out.println(strResponse);
										mcaptureHandler.sendEmptyMessage(1);
									} else {
										System.out.println("加入失败！"
												+ strResponse);
										String msgStr = JSONObject
												.parseObject(strResponse)
												.getString("msg");
										Message msgh = new Message();
										msgh.what = 2;
										msgh.obj = msgStr;
										mcaptureHandler.sendMessage(msgh);
									}
								}

								@Override
								public void onRemoveListener() {

								}

								@Override
								public void onErrorResponese(
										WebserviceUtil.ErrorCode errorCode) {
									Toast.makeText(MainActivity.this, "加入失败",
											2000).show();
								}
							});
		}
	}

	/**
	 * Built with no Looper argument, this handler is bound to the thread that creates the
	 * activity, so callbacks post here to touch the UI. Codes: 1 join succeeded, 2 join failed
	 * with a server message, 3 not logged in, 4 invite id to send to reqeustJoin.
	 */
	Handler mcaptureHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(MainActivity.this, "加入成功", 2000).show();
				// 个人资料更新
				JSONObject userInfo = UserInfoUtils
						.getUserInfoJson(MainActivity.this);
				// The cached user JSON is marked merchanttype 2 locally, so later reads see the
				// joined state without a refetch.
				userInfo.put("merchanttype", 2);
				UserInfoUtils.saveUserInfoJson(MainActivity.this
						.getApplicationContext(), userInfo.toJSONString());
			} else if (msg.what == 2) {
				String obj = msg.obj.toString();
				Toast.makeText(MainActivity.this, "加入失败," + obj, 2000).show();
			} else if (msg.what == 3) {
				Toast.makeText(MainActivity.this, "尚未登录", 2000).show();
			} else if (msg.what == 4) {
				String str = msg.obj.toString();
				reqeustJoin(str);
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onRestoreInstanceState can bring back the same tab.
		outState.putInt("currentPosition", currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG); // 移除保存的Fragment数据
		}
		currentPosition = savedInstanceState.getInt("currentPosition");
		// The saved position is applied here and again by the following onResume.
		setTabPosition(currentPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		System.out.println("关闭");
		// Runs on every resume; if XmppService is already running, startService just delivers
		// another start command to it.
		Intent service = new Intent(this, XmppService.class);
		startService(service);
		System.out.println("--------当前位置："+currentPosition);
		// Re-applying the tab on every resume reruns setTabPosition, so tabs 1 and 2 reload their
		// data whenever the activity returns to the foreground.
		setTabPosition(currentPosition);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void setTabPosition(int position) {
		// Hiding is committed as its own transaction queued ahead of this one, so existing tabs
		// are hidden before the chosen tab is added or shown.
		hideAllFragment();
		FragmentTransaction mTrasaction = getSupportFragmentManager()
				.beginTransaction();
		switch (position) {
		case 0:
			if (FraTab1 == null) {
				FraTab1 = new TabFragmentSpec1();
				mTrasaction.add(R.id.main_container, FraTab1);
			} else {
				mTrasaction.show(FraTab1);
			}
			break;
		case 1:
			if (FraTab2 == null) {
				FraTab2 = new TabFragmentSpec2();
				mTrasaction.add(R.id.main_container, FraTab2);
			} else {
				mTrasaction.show(FraTab2);
			}
			// Tab 1 reloads only when the stored user-info status is true; tab 2 reloads every
			// time it is selected.
			boolean boal = UserInfoUtils.getUserInfoStatus(this);
			if(boal){
				FraTab2.reqeustData(this);
			}
			break;
		case 2:
			if (FraTab3 == null) {
				FraTab3 = new TabFragmentSpec3();
				mTrasaction.add(R.id.main_container, FraTab3);
			} else {
				mTrasaction.show(FraTab3);
			}
			FraTab3.reqeustData(this);
			break;
		case 3:
			if (FraTab4 == null) {
				FraTab4 = new TabFragmentSpec4New();
				mTrasaction.add(R.id.main_container, FraTab4);
			} else {
				mTrasaction.show(FraTab4);
			}
			break;
		}
		// commitAllowingStateLoss lets this run from onRestoreInstanceState and onResume even
		// after the state has been saved.
		mTrasaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有Tab
	 */
	private void hideAllFragment() {
		FragmentTransaction mTrasaction = getSupportFragmentManager()
				.beginTransaction();
		if (FraTab1 != null) {
			mTrasaction.hide(FraTab1);
		}
		if (FraTab2 != null) {
			mTrasaction.hide(FraTab2);
		}

		if (FraTab3 != null) {
			mTrasaction.hide(FraTab3);
		}

		if (FraTab4 != null) {
			mTrasaction.hide(FraTab4);
		}
		mTrasaction.commitAllowingStateLoss();
	}

	/**
	 * 当Fragment被加载到Activity中时，这个方法会被调用。
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only empty fields are filled, so fragments re-attached after recreation are reused by
		// setTabPosition rather than added a second time.
		if (FraTab1 == null && fragment instanceof TabFragmentSpec1) {
			FraTab1 = (TabFragmentSpec1) fragment;
			System.out.println("11111111");
		} else if (FraTab2 == null && fragment instanceof TabFragmentSpec2) {
			FraTab2 = (TabFragmentSpec2) fragment;
			System.out.println("2222222");
		} else if (FraTab3 == null && fragment instanceof TabFragmentSpec3) {
			FraTab3 = (TabFragmentSpec3) fragment;
			System.out.println("333333");
		} else if (FraTab4 == null && fragment instanceof TabFragmentSpec4New) {
			FraTab4 = (TabFragmentSpec4New) fragment;
			System.out.println("4444444");
		}
	}

	/**
	 * 监听Activity当前展示状态的改变，如果Activity当前是展示状态就会调用这个方法
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && FraTab3 != null && !FraTab3.isHidden()) {
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 切换选中的Tab
	 * 
	 * @param position
	 */
	public void changSelectTab(int position) {
		// Checking a button goes through the listener, which switches only when the position
		// changes; values outside 0 to 3 are ignored.
		switch (position) {
		case 0:
			mRadioGroup.check(R.id.main_radio_one);
			break;
		case 1:
			mRadioGroup.check(R.id.main_radio_two);
			break;
		case 2:
			mRadioGroup.check(R.id.main_radio_three);
			break;
		case 3:
			mRadioGroup.check(R.id.main_radio_four);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A first press, or any press more than 2000 ms after the last hint, records the time and
		// shows the hint. A second press within that window sends a HOME intent, which moves the
		// user to the launcher without finishing this activity.
		if (System.currentTimeMillis() - lastTime < 2000) {
			if (flag) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		} else {
			lastTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			flag = true;
		}
	}

	@Override
	protected void onDestroy() {
		FraTab1 = null;
		FraTab2 = null;
		FraTab3 = null;
		FraTab4 = null;
		super.onDestroy();
	}
}
