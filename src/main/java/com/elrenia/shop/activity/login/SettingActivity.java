/*
 * Settings screen that shows the current cache size, labels one row as logout or login depending
 * on session state, and dispatches clicks from its rows by view id. Login state is read fresh from
 * UserInfoUtils on each use rather than kept in a field. Clearing the cache goes through a
 * confirmation dialog and then refreshes the size label. The update check posts the installed
 * version code and either starts a download, reports the app as current, or shows the server
 * message.
 */
package com.elrenia.shop.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.DataCleanManager;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.utils.download.UpdateApk;
import com.elrenia.shop.view.CustomerToast;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {

	/**
	 * Both views are looked up in onCreate; txtcacheSize is rewritten again by clearCache after
	 * the cache is emptied.
	 */
	private TextView setting_logout,txtcacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		txtcacheSize = (TextView) findViewById(R.id.setting_cachesize);
		setting_logout = (TextView) findViewById(R.id.setting_logout);

		String cacheSize;
		// If measuring the cache throws, the label falls back to a zero-megabyte text, so it is
		// never left blank.
		try {
			cacheSize = "已使用" + DataCleanManager.getTotalCacheSize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			cacheSize = "已使用0.0M";
		}
		txtcacheSize.setText(cacheSize);

		// The label is chosen once here: a logged-in user sees the logout text, anyone else sees
		// the login text.
		boolean isLogin = UserInfoUtils.isLogin(getApplicationContext());
		if (isLogin) {
			setting_logout.setText("退出当前账号");
		} else {
			setting_logout.setText("登 录");
		}
	}

	/**
	 * Handles clicks for every settings row by switching on the clicked view's id; ids not listed
	 * fall through to default and do nothing.
	 */
	public void settingClick(View v) {

		boolean isLogin = UserInfoUtils.isLogin(getApplicationContext());
		switch (v.getId()) {
			case R.id.setting_password:
				CustomerToast.showToast(getApplicationContext(),"密码设置");
				// Without a session the user is sent to login instead of the password form, since
				// changing a password needs the old one checked by the server.
				if(isLogin){
					HelpUtils.gotoActivity(this, UpdatePwdActivity.class);
				}else{
					HelpUtils.gotoActivity(this, LoginActivity.class);
				}
				break;
			case R.id.setting_clear:
				// Clearing only happens from onPositiveClick, so dismissing or cancelling the
				// dialog leaves the cache untouched.
				ConfirmRelDialog dialog = new ConfirmRelDialog(this);
				dialog.showDialog("确定清除缓存吗？清除缓存后，所有图片，数据都需要重新加载！", new ConfirmRelDialog.DialogCallback() {

					@Override
					public void onPositiveClick() {
						clearCache();
					}
				});
				break;
			case R.id.setting_update:
				requestUpdate();
				break;
			case R.id.setting_about:
				HelpUtils.gotoActivity(this, AboutUsActivity.class);
				break;
			case R.id.setting_logout:
				// Logging out clears the stored session and then closes this screen; when no one
				// is logged in, the same row opens the login screen instead.
				if(UserInfoUtils.isLogin(getApplicationContext())){
					CustomerToast.showToast(getApplicationContext(), "退出成功!");
					UserInfoUtils.loginOut(getApplicationContext());
					finish();
				}else{
					HelpUtils.gotoActivity(this, LoginActivity.class);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Deletes the cache first and then measures again, so the label shows what remains, using the
	 * same zero fallback as onCreate.
	 */
	private void clearCache() {
		DataCleanManager.clearAllCache(getApplicationContext());
		String cacheSize;
		try {
			cacheSize = "已使用" + DataCleanManager.getTotalCacheSize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			cacheSize = "已使用0.0M";
		}
		txtcacheSize.setText(cacheSize);
	}

	/**
	 * Sends appType 1 and the installed version code to the version endpoint; the server's reply
	 * decides whether an update exists.
	 */
	private void requestUpdate(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		int versionCode = HelpUtils.getVersionCode(this);
		System.out.println(versionCode + "");
		params.put("appType", 1);
		params.put("versionNo", versionCode);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/version.shtml", null, params, new ResponeseListener() {


			@Override
			public void onResultResponese(String strResponse, boolean success) {
				System.out.println("SettingActivity:"+strResponse+";success:"+success);
				if(success){
					final String download_url = JSONObject.parseObject(strResponse).getString("download_url");
					// A missing or empty download_url in a successful reply means no newer build,
					// so only a toast is shown.
					if(download_url == null || download_url.equals("")){
						CustomerToast.showToast(SettingActivity.this, "当前已是最新版本");
					}else {
						UpdateApk apk = new UpdateApk(SettingActivity.this);
						apk.updateAPK(download_url);
					}
				}else{
					// An unsuccessful reply with an empty body is also treated as already up to
					// date; otherwise the reply's msg field is shown to the user.
					if(strResponse == null || strResponse.equals("")){
						CustomerToast.showToast(SettingActivity.this, "当前已是最新版本");
					}else{
						String msg = JSONObject.parseObject(strResponse).getString("msg");
						CustomerToast.showToast(SettingActivity.this, msg);
					}
				}
			}

			@Override
			public void onErrorResponese(ErrorCode error) {

			}

			@Override
			public void onRemoveListener() {

			}
		});
	}
}
