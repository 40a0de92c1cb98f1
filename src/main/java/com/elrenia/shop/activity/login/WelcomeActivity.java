/*
 * Splash screen that decides where the app starts and, meanwhile, caches version information.
 * onCreate reads the guide-seen flag, records a spid when the launch intent carries a data URI,
 * and fires a version query whose raw reply is saved to the versionInfo preferences. onResume
 * schedules the routing 3 seconds later. A back press clears isIntentflag so the pending routing
 * does nothing.
 */
package com.elrenia.shop.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;

import java.util.HashMap;

public class WelcomeActivity extends Activity{
	
	/**
	 * Gates the delayed navigation: onBackPressed clears it, and onResume sets it again, so
	 * returning to the screen restarts the countdown.
	 */
	boolean isIntentflag = true;
	/**
	 * True once the guide has been seen; it only matters when no user id is stored.
	 */
	boolean flag = false;
	/**
	 * Set when the app was opened through a link URI; spid then holds that URI's spid query value,
	 * which is null if the parameter is absent.
	 */
	boolean toshopinfo = false;
	String spid = "";
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		SharedPreferences preferences = getSharedPreferences("GuideSetting", Context.MODE_PRIVATE);
		flag = preferences.getBoolean("GuideFlag", false);
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		System.out.println("scheme:" + scheme);

		if(uri!=null){
			toshopinfo = true;
			spid = uri.getQueryParameter("spid");
		}
		requestUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isIntentflag = true;
		// Drops any runnable left from an earlier resume, so repeated resumes do not schedule two
		// navigations.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isIntentflag){
					// A link launch goes to the shop page with type 2, ahead of any login check.
					// Otherwise a stored user goes to MainActivity, and a user with no id goes to
					// MainActivity if the guide was seen or to GuideActivity if not.
					if(toshopinfo){
						Bundle bd = new Bundle();
						bd.putString("spid", spid);
						bd.putInt("type", 2);
						HelpUtils.gotoActivity(WelcomeActivity.this, ShopInfoActivity.class, bd);
						WelcomeActivity.this.finish();
					}else {
						String userId = UserInfoUtils.getUserId(WelcomeActivity.this);
						// A null or whitespace-only user id counts as not logged in.
						if (userId == null || userId.trim().equals("")) {
							if (flag) {
								HelpUtils.gotoActivity(WelcomeActivity.this, MainActivity.class);
							} else {
								HelpUtils.gotoActivity(WelcomeActivity.this, GuideActivity.class);
							}
							WelcomeActivity.this.finish();
						} else {
							HelpUtils.gotoActivity(WelcomeActivity.this, MainActivity.class);
							WelcomeActivity.this.finish();
						}
					}
				}
			}
		}, 3000L);
	}

	private void requestUpdate(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> params = new HashMap<String, Object>();
		int versionCode = HelpUtils.getVersionCode(this);
		System.out.println(versionCode + "");
		params.put("appType", 1);
		params.put("versionNo", 0);
		utils.setMsgFlag(false);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/version.shtml", null, params, new ResponeseListener() {


			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// The raw reply is saved under versionStr only when the request succeeds with a
				// non-empty body; every other outcome, including the error and removal callbacks,
				// clears the file so no stale version data remains.
				SharedPreferences preferences = getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
				if(success){
					if(strResponse != null && !strResponse.equals("")){
						preferences.edit().putString("versionStr", strResponse).commit();
					}else{
						preferences.edit().clear().commit();
					}
				}else{
					preferences.edit().clear().commit();
				}
			}

			@Override
			public void onErrorResponese(ErrorCode error) {
				SharedPreferences preferences = getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
				preferences.edit().clear().commit();
			}

			@Override
			public void onRemoveListener() {
				SharedPreferences preferences = getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
				preferences.edit().clear().commit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the activity is not finished; it is moved behind the home screen
		// while the cleared flag stops the pending routing.
		isIntentflag = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
