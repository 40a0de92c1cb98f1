/*
 * Shows and edits a shop customer's profile: avatar, nickname, username, sex, birthday, background
 * image, phone, location and default delivery address. Each time the screen resumes, initView
 * renders the cached profile JSON from UserInfoUtils. Sex, birthday and location are chosen in
 * bottom dialogs, and images go through a pick-then-crop chain in onActivityResult. Every change
 * is posted one field at a time by requestData, whose success path writes the new value into the
 * cached JSON and renders it again. The static PicType, set before an image is picked, tells the
 * later crop and upload steps whether the avatar or the background is being changed.
 */
package com.elrenia.shop.activity.shop.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.order.AddressManageActivity;
import com.elrenia.shop.bean.customer.CityBean;
import com.elrenia.shop.popupDialog.PicPopupWindow;
import com.elrenia.shop.popupDialog.UndefinedDialog;
import com.elrenia.shop.utils.BitmapUtils;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.PhoteImageUtil;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.wheel.CitySelectDialog;
import com.elrenia.shop.view.wheel.NewtimeDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Request code for AddressManageActivity; in onActivityResult it is the branch that reads the
	 * address JSON from the returned intent.
	 */
	public static final int REQUEST_ADDRESS = 0x111;
	/**
	 * Static, so it is shared by every instance; ItemClick sets 1 for the avatar and 2 for the
	 * background before changePic. onActivityResult reads it to name the crop file and pick the
	 * upload field: 1 uploads headimgurl, any other value uploads background.
	 */
	public static volatile int PicType = 0;
	private PicPopupWindow menuWindow;
	private PicPopupWindow menuWindow1;
	private ImageView circleImg;
	private TextView usercode;
	private TextView userinfo_nickname;
	private TextView sex;
	private TextView birthday;
	private ImageView background_img;
	private View userinfocontainer;
	private TextView address;
	private TextView telPhone;
	private TextView location;
	CitySelectDialog pcaDialog;
	NewtimeDialog datedialog;
	UndefinedDialog undefind;
	/**
	 * Path returned by PhoteImageUtil.getImagebyCamera; it is kept so the camera result can still
	 * be cropped when the returned intent carries no bitmap, and it is cleared whenever a result
	 * is not RESULT_OK.
	 */
	String cameraImgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		circleImg = (ImageView) findViewById(R.id.icon_circleimg);
		usercode = (TextView) findViewById(R.id.usercode);
		userinfo_nickname = (TextView) findViewById(R.id.userinfo_nickname);
		sex = (TextView) findViewById(R.id.sex);
		birthday = (TextView) findViewById(R.id.birthday);
		background_img = (ImageView) findViewById(R.id.background_img);
		telPhone = (TextView) findViewById(R.id.contact_information);
		location = (TextView) findViewById(R.id.userinfo_location);
		userinfocontainer = findViewById(R.id.userinfocontainer);
		address = (TextView) findViewById(R.id.userinfo_address);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JSONObject userInfoObj = UserInfoUtils
				.getUserInfoJson(getApplicationContext());
		initView(userInfoObj);
	}

	/**
	 * Fills every view from the given profile JSON; it is called from onResume, after an address
	 * pick, after a successful save and after a failed request. A missing birthday or location
	 * becomes empty text, while a missing background leaves the current image untouched.
	 */
	private void initView(JSONObject userInfoObj) {
		String imgUrl = userInfoObj.getString("headimgurl");
		if (imgUrl == null || imgUrl.equals("")) {
			circleImg.setImageResource(R.drawable.icon_default);
		} else {
			// Stored image values are relative paths, so they are joined to the server prefix
			// before loading.
			String imgurl = "http://203.0.113.10:8080/" + imgUrl;
			ImageLoader.getInstance().displayImage(imgurl, circleImg,
					Globals.picOptions);
		}

		String usernamestr = userInfoObj.getString("username");
		usercode.setText(usernamestr);

		String nicknamestr = userInfoObj.getString("nickname");
		userinfo_nickname.setText(nicknamestr);

		// Sex is stored as a numeric string: null or 0 shows 男, and any other number, such as "1",
		// shows 女.
		String value = userInfoObj.getString("sex");
		if (value == null) {
			sex.setText("男");
		} else {
			if (Integer.parseInt(value) == 0) {
				sex.setText("男");
			} else {
				sex.setText("女");
			}
		}

		String birthdayStr = "";
		if (userInfoObj.getString("birthday") == null) {
			birthdayStr = "";
		} else {
			birthdayStr = userInfoObj.getString("birthday");
		}
		birthday.setText(birthdayStr);

		String backUrl = userInfoObj.getString("background");
		if (backUrl != null && !backUrl.equals("")) {
			String background = "http://203.0.113.10:8080/" + backUrl;
			ImageLoader.getInstance().displayImage(background, background_img,
					Globals.picOptions);
		}

		String telPhoneStr = userInfoObj.getString("telphone");
		telPhone.setText(telPhoneStr);

		String s = "";
		if (userInfoObj.getString("localationName") == null) {
			s = "";
		} else {
			s = userInfoObj.getString("localationName");
		}
		location.setText(s);

		// The default address comes back as an array whose third entry is the displayed text; a
		// null or shorter array leaves the previous text in place.
		String[] localAddress = UserInfoUtils
				.getDefaultAddress(getApplicationContext());
		if (localAddress != null && localAddress.length > 2) {
			address.setText(localAddress[2]);
		}
	}

	/**
	 * Routes each profile row click by view id. Both image rows set PicType before opening the
	 * picker so the later crop knows its target. Nickname and phone reuse UpdateUserInfoActivity
	 * with type 0 or 1 and pass the current text as oldValue.
	 */
	public void ItemClick(View view) {
		switch (view.getId()) {
		case R.id.item_img:
			PicType = 1;
			changePic();
			break;
		case R.id.item_nickname:
			Bundle bd = new Bundle();
			bd.putInt("type", 0);
			bd.putString("oldValue", userinfo_nickname.getText().toString());
			HelpUtils.gotoActivity(this, UpdateUserInfoActivity.class, bd);
			break;
		case R.id.item_qrcode:
			HelpUtils.gotoActivity(this, QrcodeActivity.class);
			break;
		case R.id.item_sex:
			showSexDialog();
			break;
		case R.id.item_birthday:
			showDateDialog();
			break;
		case R.id.item_bg:
			PicType = 2;
			changePic();
			break;
		case R.id.item_phonenum:
			Bundle bd2 = new Bundle();
			bd2.putInt("type", 1);
			bd2.putString("oldValue", telPhone.getText().toString());
			HelpUtils.gotoActivity(this, UpdateUserInfoActivity.class, bd2);
			break;
		case R.id.item_location:
			showAddressDialog();
			break;
		case R.id.item_address:
			Intent intent = new Intent();
			// The address list gets returnflag false, and its result comes back to
			// onActivityResult under REQUEST_ADDRESS.
			intent.putExtra("returnflag", false);
			intent.setClass(this, AddressManageActivity.class);
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		}
	}

	/**
	 * Opens a full-width province, city and district wheel at the bottom of the screen; the chosen
	 * levels arrive in clickCallback.
	 */
	public void showAddressDialog() {
		pcaDialog = new CitySelectDialog(this, true);
		pcaDialog.getWindow().setGravity(Gravity.BOTTOM);
		pcaDialog.showDialog();
		pcaDialog.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		pcaDialog.setCanceledOnTouchOutside(true);
		pcaDialog.setSelectCallBack(new CitySelectDialog.SelectCallBack() {
			@Override
			public void clickCallback(CityBean[] address) {
				// The three levels are joined with no separator, skipping null levels, so names A,
				// B and a null third give "AB". The text is shown at once and then saved under
				// localationName; a failed request re-renders from the cache and so restores the
				// old text.
				String str = "";
				if (address[0] != null) {
					str += address[0].getName();
				}
				if (address[1] != null) {
					str += address[1].getName();
				}
				if (address[2] != null) {
					str += address[2].getName();
				}
				location.setText(str);
				requestData("localationName", str);
			}
		});
	}

	private void showDateDialog() {
		datedialog = new NewtimeDialog(this, true);
		datedialog.getWindow().setGravity(Gravity.BOTTOM);
		// The wheel's last selectable year is set to the current year in GMT+8, so no later year
		// can be picked.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		NewtimeDialog.setENDYEAR(year);
		datedialog.show();
		datedialog.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		datedialog.setCanceledOnTouchOutside(true);
		View title = datedialog.getWheelTitle();

		// An existing birthday such as 1990-05-12 is split on '-' into {"1990","05","12"} to
		// preselect the wheels.
		String str = birthday.getText().toString();
		if (str != null && !str.equals("")) {
			String[] dateAry = str.split("-");
			datedialog.setDateAry(dateAry);
		}

		View submit = title.findViewById(R.id.btn_submit);
		View cancle = title.findViewById(R.id.btn_cancle);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] str = datedialog.getDateAry();
				// Joins the wheel values back into year-month-day form, matching the split above.
				String datestr = str[0] + "-" + str[1] + "-" + str[2];
				birthday.setText(datestr);
				datedialog.dismiss();

				requestData("birthday", datestr);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				datedialog.dismiss();
			}
		});
	}

	/**
	 * The choice is not shown here; the sex text changes only when requestData succeeds and
	 * re-renders from the updated cache.
	 */
	private void showSexDialog() {
		undefind = new UndefinedDialog(this, R.layout.popup_sex_choice);
		undefind.getWindow().setGravity(Gravity.BOTTOM);
		undefind.show();
		undefind.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		undefind.setCanceledOnTouchOutside(true);
		View boy = undefind.findViewById(R.id.sex_boy);
		View girl = undefind.findViewById(R.id.sex_girl);
		boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undefind.dismiss();

				requestData("sex", "0");
			}
		});
		girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undefind.dismiss();

				requestData("sex", "1");
			}
		});
	}

	/**
	 * Opens the camera and gallery popup; each choice dismisses it first and then starts a picker
	 * whose result arrives in onActivityResult.
	 */
	private void changePic() {
		menuWindow = new PicPopupWindow(UserInfoActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						menuWindow = null;
						switch (v.getId()) {
						case R.id.btn_camera:
							cameraImgPath = PhoteImageUtil
									.getImagebyCamera(UserInfoActivity.this);
							// A null or empty path leads only to a toast asking for an SD card,
							// and nothing else runs.
							if (cameraImgPath == null
									|| cameraImgPath.equals("")) {
								CustomerToast.showToast(UserInfoActivity.this,
										"请确保手机存在sd卡！");
							}
							break;
						case R.id.btn_gallery:
							PhoteImageUtil
									.getImagebyGallery(UserInfoActivity.this);
							break;
						default:
							break;
						}
					}
				});
		menuWindow.showAtLocation(userinfocontainer,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are processed; any other result clears cameraImgPath so a stale
		// camera file is not cropped later.
		if (resultCode == RESULT_OK) {
			Uri uris;
			Bitmap bitmap;
			switch (requestCode) {
			// A returned content Uri is handed straight to cropping for the current PicType.
			case 1:
				if (data != null) {
					uris = data.getData();
					if (uris != null) {
						PhoteImageUtil.ImageCrop(this, uris, PicType);
					}
				}
				break;
			// A bitmap in the "data" extra is saved under a timestamped name and its file is
			// cropped. Without that bitmap, the file at cameraImgPath is cropped if it exists,
			// whether or not an intent came back.
			case 34:
				if (data != null) {
					bitmap = data.getParcelableExtra("data");
					PhoteImageUtil utils = new PhoteImageUtil();
					if (bitmap != null) {
						String imgName = System.currentTimeMillis() + ".jpg";
						File imgfile = utils.saveBitmap(this, bitmap, imgName);

						if (imgfile != null) {
							Uri uri = Uri.fromFile(imgfile);
							PhoteImageUtil.ImageCrop(this, uri, PicType);
						}
					} else if (cameraImgPath != null && !cameraImgPath.equals("")) {
						File orderfiale = new File(cameraImgPath);
						if (orderfiale.exists()) {
							Uri uri = Uri.fromFile(orderfiale);
							PhoteImageUtil.ImageCrop(this, uri, PicType);
						}
					}
				} else {
					if (cameraImgPath != null && !cameraImgPath.equals("")) {
						File orderfiale = new File(cameraImgPath);
						if (orderfiale.exists()) {
							Uri uri = Uri.fromFile(orderfiale);
							PhoteImageUtil.ImageCrop(this, uri, PicType);
						}
					}
				}
				break;
			case 3:
				if (data != null) {
					bitmap = data.getParcelableExtra("data");
					PhoteImageUtil utils = new PhoteImageUtil();
					if (bitmap != null) {
						// The cropped image is saved as crop1.jpg or crop2.jpg according to
						// PicType, then encoded with BitmapUtils.bitmap64 and sent as the field
						// value; a failed save skips the upload.
						String imgName = "crop" + PicType + ".jpg";
						File imgfile = utils.saveBitmap(this, bitmap, imgName);
						if (imgfile == null) {
							break;
						}
						String cropImgPath = imgfile.getAbsolutePath();

						String bitCode = BitmapUtils.bitmap64(cropImgPath);

						// request bitcode to webservice
						if (PicType == 1) {
							requestData("headimgurl", bitCode);
						} else {
							requestData("background", bitCode);
						}
					}
				}
				break;

			case REQUEST_ADDRESS:
				// The address screen returns its choice as a JSON string in the AddressObj extra.
				JSONObject editObj = JSONObject.parseObject(data
						.getStringExtra("AddressObj"));

				String nickname = editObj.getString("fullname");
				String mobileNum = editObj.getString("mobile");
				String province = "";
				if (editObj.getString("province") == null) {
					province = "";
				} else {
					province = editObj.getString("province");
				}
				String city = "";
				if (editObj.getString("city") == null) {
					city = "";
				} else {
					city = editObj.getString("city");
				}
				String county = "";
				if (editObj.getString("county") == null) {
					county = "";
				} else {
					county = editObj.getString("county");
				}
				String s = "";
				if (editObj.getString("address") == null) {
					s = "";
				} else {
					s = editObj.getString("address");
				}
				// Parts are concatenated with no separator, and missing ones count as empty text,
				// so province P, city C, no county and address X give "PCX".
				String addressInfo = province + city + county + s;

				UserInfoUtils.saveDefaultAddress(getApplicationContext(),
						addressInfo, nickname, mobileNum);
				JSONObject obj = UserInfoUtils
						.getUserInfoJson(getApplicationContext());
				initView(obj);

				break;
			default:
				break;
			}
			// The superclass is called only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			cameraImgPath = "";
		}
	}

	/**
	 * Posts one field to the member save endpoint as a fieldName and value pair, with the progress
	 * dialog enabled.
	 */
	private void requestData(final String tagName, final String value) {
		WebserviceUtil sendUtils = WebserviceUtil
				.getInstance(getApplicationContext());
		sendUtils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fieldName", tagName);
		params.put("value", value);

		String requestHeader = "http://203.0.113.10/shop/customer/app/member/save.shtml";
		sendUtils.sendQequest(requestHeader, requestHeader, params,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onRemoveListener() {
					}

					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						if (success) {
							Toast.makeText(UserInfoActivity.this, "修改成功！",
									2000).show();

							JSONObject obj = JSONObject
									.parseObject(strResponse);
							String newValue = value;
							// update local userinfo
							JSONObject userInfoObj = UserInfoUtils
									.getUserInfoJson(getApplicationContext());
							// For image fields the sent value is encoded image data, so the value
							// cached is the one the response returns under the same key, which
							// initView then joins to the server prefix. Other fields cache the
							// value that was sent.
							if (tagName.equals("headimgurl")
									|| tagName.equals("background")) {
								newValue = obj.getString(tagName);
							}
							userInfoObj.put(tagName, newValue);
							UserInfoUtils.saveUserInfoJson(
									getApplicationContext(),
									userInfoObj.toJSONString());

							initView(userInfoObj);
						} else {
							Toast.makeText(UserInfoActivity.this, "修改失败！",
									2000).show();
						}
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						// On error the view is re-rendered from the unchanged cache, which undoes
						// any text set before the request.
						initView(UserInfoUtils
								.getUserInfoJson(getApplicationContext()));
					}
				});
	}

}
