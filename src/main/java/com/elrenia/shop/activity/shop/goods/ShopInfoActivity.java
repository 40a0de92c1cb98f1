/*
 * Shows one product's detail page. On creation it reads the product id from the intent extras and
 * fetches the product JSON from the server, then fills the prices, shipping, store, scores,
 * picture pager and recommendation grid from it. The parsed response is kept in jsonObj, and the
 * button handlers check it before acting. The follow and like requests write their new state back
 * into that same object. Liking redraws by running initData again on it, while following only
 * flips isfavarite and lets uiHandler refresh the follow label. For a signed-in user, every run of
 * initData also saves the product to a local browsing history table.
 */
package com.elrenia.shop.activity.shop.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.activity.shop.ShoppingCartActivity;
import com.elrenia.shop.activity.shop.group.GrouponZcPubActivity;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.shop.goods.ShopInfoHotAdapter;
import com.elrenia.shop.bean.customer.HistoryBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.popupDialog.GoodsProperytyPup;
import com.elrenia.shop.popupDialog.GoodsProperytyPup.AddGoodsCallBack;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.EqualImage;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.photoview.ViewPagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the cart, home, add, buy, group and follow buttons;
 * chat, like and share use ShopClickListener instead.
 */
public class ShopInfoActivity extends BaseActivity implements
		OnClickListener {

	private ViewPager mViewPager;
	private List<View> viewLists;
	private SimpleViewPagerAdapter mSimpleAdapter;
	private TextView txt;
	private TextView txt_time;
	private TextView txt_body;
	/**
	 * Product id from the "spid" extra. It is sent as productid in the detail request and reused
	 * in the history row, the share link and the bundles passed to other screens.
	 */
	String protectId = "";
	private TextView rel_price;
	private TextView old_price;
	private TextView groupon_price;
	EqualImage shopinfo_store_img;
	private TextView store_name;
	private TextView store_address;
	private TextView shopinfo_guanzhu;
	private View container;
	private ScrollView scroll_container;
	private TextView score_miaoshu;
	private TextView score_fuwu;
	private TextView score_fahuo;
	TextView comment_num;
	TextView sale_goods_num;
	ForListGridView gridview;
	TextView shopinfo_youhuicontent;
	TextView shopinfo_fanli;
	View shopinfo_fanli_Layout;
	TextView shopinfo_chat;
	TextView shopinfo_like;
	TextView shopinfo_share;
	private TextView shopinfo_addgoods;
	private TextView shopinfo_buygoods;
	private TextView shopinfo_zc;
	TextView shopinfo_youfei;
	/**
	 * Stays null until the first successful detail response. Every handler that needs product data
	 * treats null as "no data" and only shows a toast.
	 */
	private JSONObject jsonObj;
	/**
	 * Whether the user follows the store. It is read from merchantBaseinfo.favorites in initData
	 * and flipped in the GZAction callback. It decides which flag GZAction sends and which label
	 * uiHandler draws.
	 */
	private volatile boolean isfavarite;
	private String customproname;
	View ImgLayout;
	/**
	 * The pics array from the last response. Picture taps pass the whole array to the viewer, and
	 * sharing takes its first entry as the image.
	 */
	JSONArray picAry;
	ShopInfoHotAdapter hotAdapter;
	int type = 0;// 为2时返回键回到首页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopinfo);
		initView();
		viewLists = new ArrayList<View>();
		Bundle bd = getIntent().getExtras();
		// Bundle.getString returns null when "spid" is absent, and getInt returns 0 for a missing
		// "type", which gives normal back behaviour.
		protectId = bd.getString("spid");
		type = bd.getInt("type");
		System.out.println(protectId);
		// Clears the picture counter until initPager writes "1/n".
		txt.setText("");
		// The page gap is two thirds of 20dp. For example, if dip2px gives 60 pixels, margin is 20
		// and the gap set below is 40 pixels.
		int margin = UnitTools
				.dip2px(this, 20.0F) / 3;
		mViewPager.setPageMargin(margin * 2);
		// Keeps up to three pages on each side of the current one alive, so neighbouring pictures
		// are not rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(3);
		// The adapter is built on viewLists, so initPager refills this same list and then notifies
		// the adapter.
		mSimpleAdapter = new SimpleViewPagerAdapter(viewLists);
		mViewPager.setAdapter(mSimpleAdapter);
		mViewPager
				.setOnPageChangeListener(new MyPageChangeListener());
		// The request is sent last, so that initPager finds the adapter already attached when the
		// response arrives.
		requestData();
	}

	private void initView() {
		ImgLayout = findViewById(R.id.rel_imglayout);
		mViewPager = (ViewPager) findViewById(R.id.shopinfo_viewpager);
		txt = (TextView) findViewById(R.id.adapter_shopinfo_txt_numCount);
		txt_time = (TextView) findViewById(R.id.shopinfo_time);
		txt_body = (TextView) findViewById(R.id.shopinfo_product_txt);
		rel_price = (TextView) findViewById(R.id.rel_price);
		groupon_price = (TextView) findViewById(R.id.groupon_price);
		old_price = (TextView) findViewById(R.id.old_price);
		shopinfo_store_img = (EqualImage) findViewById(R.id.shopinfo_store_img);
		shopinfo_youfei = (TextView) findViewById(R.id.shopinfo_youfei);
		shopinfo_addgoods = (TextView) findViewById(R.id.shopinfo_addgoods);
		shopinfo_buygoods = (TextView) findViewById(R.id.shopinfo_buygoods);
		shopinfo_zc = (TextView) findViewById(R.id.shopinfo_zc);
		shopinfo_guanzhu = (TextView) findViewById(R.id.shopinfo_guanzhu);
		store_name = (TextView) findViewById(R.id.shopinfo_store_name);
		store_address = (TextView) findViewById(R.id.store_address);
		container = findViewById(R.id.shopinfo_container);
		scroll_container = (ScrollView) findViewById(R.id.scroll_container);
		score_miaoshu = (TextView) findViewById(R.id.score_miaoshu);
		score_fuwu = (TextView) findViewById(R.id.score_zhiliang);
		score_fahuo = (TextView) findViewById(R.id.score_jiage);
		comment_num = (TextView) findViewById(R.id.comment_num);
		sale_goods_num = (TextView) findViewById(R.id.sale_goods_num);
		gridview = (ForListGridView) findViewById(R.id.shopinfo_hot);
		// The grid is made non-focusable, so filling it does not move focus into it.
		gridview.setFocusable(false);
		shopinfo_youhuicontent = (TextView) findViewById(R.id.shopinfo_youhuicontent);
		shopinfo_fanli = (TextView) findViewById(R.id.shopinfo_fanli);
		shopinfo_fanli_Layout =  findViewById(R.id.shopinfo_fanli_Layout);
		shopinfo_chat = (TextView) findViewById(R.id.shopinfo_chat);
		shopinfo_like= (TextView) findViewById(R.id.shopinfo_like);
		shopinfo_share= (TextView) findViewById(R.id.shopinfo_share);
		// A single listener instance serves chat, like and share, and it refuses to act until
		// product data is loaded.
		ShopClickListener clicklisten =new ShopClickListener();
		shopinfo_chat.setOnClickListener(clicklisten);
		shopinfo_like.setOnClickListener(clicklisten);
		shopinfo_share.setOnClickListener(clicklisten);
		ImageView shopinfo_titleRight = (ImageView) findViewById(R.id.shopinfo_titlebar_right);
		ImageView shopinfo_tohome = (ImageView) findViewById(R.id.shopinfo_tohome);

		shopinfo_addgoods.setOnClickListener(this);
		shopinfo_buygoods.setOnClickListener(this);
		shopinfo_zc.setOnClickListener(this);
		shopinfo_guanzhu.setOnClickListener(this);
		shopinfo_tohome.setOnClickListener(this);
		shopinfo_titleRight.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Makes the picture area a square as wide as the screen; a 1080-pixel-wide screen gives
		// 1080 by 1080. This runs again each time focus returns, with the same result.
		if (hasFocus) {
			int width = UnitTools.getScreenWidth(this);
			ImgLayout.getLayoutParams().width = width;
			ImgLayout.getLayoutParams().height = width;
			ImgLayout.requestLayout();
		}
	}

	private void requestData() {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);

		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = "http://203.0.113.10/shop/customer/app/product.shtml";
		params.put("productid", protectId);
		utils.setParams(true, params);
		// Only a successful, non-empty response is handled. On failure or error nothing is drawn,
		// and jsonObj stays null.
		utils.sendQequest(url, url, null, new ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (success) {
					if (strResponse != null && !strResponse.equals("")) {
						jsonObj = JSONObject.parseObject(strResponse);
						if (jsonObj != null && !jsonObj.equals("")) {
							// Text fields are filled first, then the picture pager, then the
							// recommendation grid.
							initData(jsonObj);
							picAry = jsonObj.getJSONArray("pics");
							initPager(picAry);
							JSONArray recommend = jsonObj
									.getJSONArray("recommend");
							initHot(recommend);
						}
					}
				}
			}

			@Override
			public void onRemoveListener() {

			}

			@Override
			public void onErrorResponese(ErrorCode error) {
			}
		});
	}

	/**
	 * Writes every text field, icon and store click target from the response. It is called again
	 * after a like toggle, so each step overwrites its earlier result rather than adding to it;
	 * that includes the history row.
	 */
	protected void initData(JSONObject jsonObj) {
		JSONObject yunfeiobj = jsonObj.getJSONObject("yfsz");
		if (yunfeiobj != null) {
			// A jsfs value of 1 shows the pick-up text. Otherwise the freight yf decides: 0 shows
			// the free-shipping text and 8 shows "¥ 8.0". With no yfsz object, a placeholder is
			// shown.
			int jsfs = yunfeiobj.getIntValue("jsfs");
			if (jsfs == 1) {
				shopinfo_youfei.setText("上门自提");
			} else {
				double yf = yunfeiobj.getDoubleValue("yf");
				if (yf == 0) {
					shopinfo_youfei.setText("包邮");
				} else {
					shopinfo_youfei.setText("¥ " + yf);
				}
			}
		} else {
			shopinfo_youfei.setText("暂无");
		}
		JSONObject coreproduct = jsonObj.getJSONObject("coreproduct");
		String createdate = coreproduct.getString("createdate");
		txt_time.setText(createdate);
		customproname = coreproduct.getString("customproname");
		txt_body.setText(customproname);
		// The like button's icon and label follow coreproduct.favorites, which DZAction flips
		// before calling this method again.
		boolean favorites = coreproduct.getBooleanValue("favorites");
		if(favorites){
			Drawable drawable= getResources().getDrawable(R.drawable.icon_liked);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			shopinfo_like.setCompoundDrawables(drawable, null, null, null);
			shopinfo_like.setText("取消");
		}else{
			Drawable drawable= getResources().getDrawable(R.drawable.icon_like);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			shopinfo_like.setCompoundDrawables(drawable, null, null, null);
			shopinfo_like.setText("喜欢");
		}
		
		JSONObject store = jsonObj.getJSONObject("store");
		String mprice = store.getString("mprice");

		String lprice = store.getString("lprice");
		// Shows one price when mprice is missing, empty or equal to lprice; otherwise it shows the
		// range mprice - lprice. For example, "10" and "15" give ¥10 - ¥15, each formatted by
		// priceDoubleString.
		if (mprice == null || mprice.equals("") || mprice.equals(lprice)) {
			rel_price.setText("¥" + BigDecimalCompute.priceDoubleString(lprice));
		} else {
			rel_price.setText("¥" + BigDecimalCompute.priceDoubleString(mprice)
					+ " - ¥" + BigDecimalCompute.priceDoubleString(lprice));
		}
		JSONArray grouponList = jsonObj.getJSONArray("groupList");
		// Only the first group entry's price is shown, with a discount suffix. With no group
		// entries, the group-buy button is hidden.
		if (grouponList != null && grouponList.size() > 0) {
			groupon_price.setText("团购价 "
					+ grouponList.getJSONObject(0).getString("price") + "折");
			groupon_price.setVisibility(View.VISIBLE);
		} else {
			shopinfo_zc.setVisibility(View.GONE);
		}
		// The struck-through original price follows the same single-or-range rule, using ymprice
		// and ylprice.
		String ylprice = store.getString("ylprice").trim();
		String ymprice = store.getString("ymprice").trim();
		if (ymprice == null || ymprice.equals("")
				|| ymprice.equals(ylprice)) {
			old_price.setText("¥" + BigDecimalCompute.priceDoubleString(ylprice));
		} else {
			old_price.setText("¥" + BigDecimalCompute.priceDoubleString(ymprice)
					+ " - ¥" + BigDecimalCompute.priceDoubleString(ylprice));
		}
		// The strike flag is OR-ed into the existing paint flags, so flags already set are kept.
		old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		JSONObject merchantBaseinfo = jsonObj
				.getJSONObject("merchantBaseinfo");
		String businessName = merchantBaseinfo.getString("shopName");
		store_name.setText(businessName);
		// Because GZAction writes the new follow state into this same JSON, running initData again
		// after a like keeps the follow label correct.
		isfavarite = merchantBaseinfo.getBooleanValue("favorites");
		if(isfavarite){
			shopinfo_guanzhu.setText("已关注");
		}else{
			shopinfo_guanzhu.setText("+关注");
		}
		// Province and city are joined with no separator, and a missing part becomes an empty
		// string.
		String province = jsonObj.getString("province") == null ? "" : jsonObj
				.getString("province");
		String city = jsonObj.getString("city") == null ? "" : jsonObj
				.getString("city");
		store_address.setText(province + city);
		final String merchantId = merchantBaseinfo.getString("merchantId");
		// The merchant id rides on the follow button's tag; onClick reads it back with getTag().
		shopinfo_guanzhu.setTag(merchantId);
		String headimgurl = merchantBaseinfo.getString("headimgurl");
		if (headimgurl != null && !headimgurl.equals("")) {
			// The relative avatar path is turned into its 50x50 variant by GlobalUtil and prefixed
			// with the image host.
			headimgurl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(headimgurl);
			ImageLoader.getInstance().displayImage(headimgurl,
					shopinfo_store_img, Globals.picOptions);
		}
		// Both the store name and the store avatar open the store page for the same merchant id.
		store_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("merchantId", merchantId);
				HelpUtils.gotoActivity(ShopInfoActivity.this,
						ShopingActivity.class, bd);
			}
		});

		shopinfo_store_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				bd.putString("merchantId", merchantId);
				HelpUtils.gotoActivity(ShopInfoActivity.this,
						ShopingActivity.class, bd);
			}
		});
		JSONObject json = jsonObj.getJSONObject("merchantSorce");
		String fhscore = json.getString("fhscore");
		String qascore = json.getString("qascore");
		String servicescore = json.getString("servicescore");
		score_miaoshu.setText(qascore);
		score_fuwu.setText(servicescore);
		score_fahuo.setText(fhscore);
		jsonObj.getJSONArray("comments");
		comment_num.setText("累计评价");
		String mjszsb = jsonObj.getString("mjszsb") == null ? "" : jsonObj
				.getString("mjszsb");
		// A missing or empty mjszsb shows the "none" text.
		if (mjszsb.equals("")) {
			shopinfo_youhuicontent.setText("无");
		} else {
			shopinfo_youhuicontent.setText(mjszsb);
		}
		String returnRatio=coreproduct.getString("returnRatio") == null ? "" : coreproduct
				.getString("returnRatio");
		// A non-empty returnRatio shows the rebate row as a percentage, so "5" becomes "5%". The
		// value must be integer text, because Integer.parseInt rejects anything else.
		if (!returnRatio.equals("")) {
			shopinfo_fanli_Layout.setVisibility(View.VISIBLE);
			int value = Integer.parseInt(returnRatio);
			shopinfo_fanli.setText(value + "%");
		} else {
			shopinfo_fanli_Layout.setVisibility(View.GONE);
		}
		String imgUrl = coreproduct.getString("defaultPicUrl");
		// History is written only when a user id is stored, that is, for a signed-in user.
		String userId=UserInfoUtils.getUserId(getApplicationContext());
		if(!userId.equals("")){
			// 记录浏览历史，同一商品只保留最新一条
			DataBaseUtils dataUtils=DataBaseUtils.getInstance(getApplicationContext());
			HistoryBean bean=new HistoryBean();
			bean.setShopid(protectId);
			bean.setCreateDate(DateTimeUtil.getNowDateTime());
			bean.setImgUrl(imgUrl);
			// The history row copies the formatted price texts from the views, so this has to run
			// after both prices are set above.
			bean.setOldprice(old_price.getText().toString());
			bean.setPrice(rel_price.getText().toString());
			bean.setUserId(userId);
			bean.setShopName(customproname);
			try {
				Dao<HistoryBean, Integer> dao =dataUtils.getHistoryDAO();
				// Looks for an existing row with the same product and user. If one exists it is
				// deleted before the new row is inserted, so the row left carries the current
				// time.
				HistoryBean histbean=dao.queryBuilder().where().eq("shopid", protectId).and().eq("userId", userId).queryForFirst();
				if(histbean!=null){
					dataUtils.getHistoryDAO().delete(histbean);
				}
				dataUtils.getHistoryDAO().create(bean);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dataUtils.close();
		}
	}

	// add view to viewpager
	private void initPager(JSONArray picAry) {
		// When pics is missing or empty, the pager and its counter are left as they were.
		if (picAry == null || picAry.size() == 0) {
			return;
		}
		// The list is cleared rather than replaced, because the adapter holds a reference to this
		// list.
		if (viewLists != null) {
			viewLists.clear();
		} else {
			viewLists = new ArrayList<View>();
		}
		ImageView img = null;
		for (int i = 0; i < picAry.size(); i++) {
			img = new ImageView(getApplicationContext());
			img.setScaleType(ScaleType.CENTER_CROP);
			String imgUrl = picAry.getJSONObject(i).getString("picaddr");
			if (imgUrl != null && !imgUrl.equals("")) {
				// Each picture path is turned into its 150x150 variant before loading.
				String relUrl="http://203.0.113.10:8080/" + GlobalUtil.getImgUrl150_150(imgUrl);
				System.out.println("shopimgurl:"+relUrl);
				ImageLoader.getInstance().displayImage(relUrl, img, Globals.picOptions);
			}
			// Each image carries its own position, so the viewer can open at the picture that was
			// tapped.
			img.setOnClickListener(new OnImageClickListener(i));
			viewLists.add(img);
		}
		// The counter starts at the first page; for example, four pictures give "1/4".
		txt.setText("1/" + viewLists.size());
		mSimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * The first call creates and attaches the grid adapter; later calls hand the new array to the
	 * same adapter.
	 */
	private void initHot(JSONArray aryHot) {
		if (hotAdapter == null) {
			hotAdapter = new ShopInfoHotAdapter(ShopInfoActivity.this, aryHot);
			gridview.setAdapter(hotAdapter);
		} else {
			hotAdapter.updateData(aryHot);
		}
	}

	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// position counts from 0, so the third page of four shows "3/4".
			txt.setText((position + 1) + "/" + viewLists.size());
		}

	}

	/**
	 * Opens GoodsPropertyActivity with the product id and the whole response as a JSON string. The
	 * type tells that screen which part to show: 1, 0 and 2 for the three known buttons, and no
	 * type for any other view.
	 */
	public void settingClick(View v) {
		if (jsonObj == null || jsonObj.equals("")) {
			CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("protectId", protectId);
			bundle.putString("Data", jsonObj.toJSONString());
			switch (v.getId()) {
			// 商品属性
			case R.id.property_product:
				bundle.putInt("type", 1);
				break;
			// 图文详情
			case R.id.property_tuwen:
				bundle.putInt("type", 0);
				break;
			// 评价
			case R.id.property_pingjia:
				bundle.putInt("type", 2);
				break;
			default:
				break;
			}
			HelpUtils.gotoActivity(ShopInfoActivity.this,
					GoodsPropertyActivity.class, bundle);
		}

	}

	/**
	 * Opens the full-screen picture viewer with the whole picture array as JSON and the tapped
	 * index.
	 */
	private class OnImageClickListener implements OnClickListener {
		int index;

		public OnImageClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			Bundle bd = new Bundle();
			bd.putString("picAry", picAry.toJSONString());
			bd.putInt("index", index);
			Intent intent = new Intent();
			intent.setClass(ShopInfoActivity.this, ViewPagerActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
			// Only an enter animation is set; 0 means no exit animation.
			overridePendingTransition(R.anim.activity_scale_center_big, 0);
		}
	}

	/**
	 * Builds the share sheet. The title link and the page link both carry the product id, and the
	 * product name is the share text.
	 */
	private void showShare(Context mContext) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle("乐购坊商品分享");
		// 标题跳转链接
		String url="http://203.0.113.10/shop/appCode.html?productid="+protectId;
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(customproname);
		// 默认图片，有商品图片时使用第一张
		String imgUrl="http://d.hiphotos.baidu.com/zhidao/pic/item/48540923dd54564e696876ccb2de9c82d1584f32.jpg";
		// The fixed image is replaced by the first product picture at full path, not the resized
		// variant, when that picture has an address.
		if(picAry!=null&&picAry.size()>0){
			String picurl = picAry.getJSONObject(0).getString("picaddr");
			if(picurl!=null&&!picurl.equals("")){
				imgUrl="http://203.0.113.10:8080/"+picurl;
			}
		}
		oks.setImageUrl(imgUrl);
		oks.setUrl(url);
		oks.setVenueDescription("描述内容");
		oks.setComment("乐购坊打折了，快来围观！");
		oks.setSite("乐购坊商城");
		oks.setSiteUrl("http://www.store.example/shop/customer/appDownload.shtml");
		oks.show(mContext);
	}

	/**
	 * Login state is read once per click. Cart, add, buy, group and follow all send a signed-out
	 * user to the login screen, but the home button does not.
	 */
	@Override
	public void onClick(final View v) {
		boolean islogin = UserInfoUtils.isLogin(getApplicationContext());
		switch (v.getId()) {
		case R.id.shopinfo_titlebar_right:
			if(islogin){
				HelpUtils.gotoActivity(ShopInfoActivity.this, ShoppingCartActivity.class);
			}else{
				HelpUtils.gotoActivity(this,
						LoginActivity.class);
			}
			break;
		case R.id.shopinfo_tohome:
			HelpUtils.gotoActivity(ShopInfoActivity.this, MainActivity.class);
			break;
		// The add and buy buttons behave the same way. Each opens the property popup at the bottom
		// of the page and, once the popup reports a successful add, closes it and opens the cart.
		case R.id.shopinfo_addgoods:
			if (!islogin) {
				HelpUtils.gotoActivity(this,
						LoginActivity.class);
			} else {
				if (jsonObj == null || jsonObj.equals("")) {
					CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
				} else {
					final GoodsProperytyPup popup =new GoodsProperytyPup(ShopInfoActivity.this,jsonObj);
					popup.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popup.setAddGoodsCallBack(new AddGoodsCallBack() {
						@Override
						public void addCallBacl() {
							//加入购物车成功后跳转购物车
							popup.dismiss();
							HelpUtils.gotoActivity(ShopInfoActivity.this, ShoppingCartActivity.class);
						}
					});
				}
			}
			break;
		case R.id.shopinfo_buygoods:
			if (!islogin) {
				HelpUtils.gotoActivity(this,
						LoginActivity.class);
			} else {
				if (jsonObj == null || jsonObj.equals("")) {
					CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
				} else {
					final GoodsProperytyPup popup =new GoodsProperytyPup(ShopInfoActivity.this,jsonObj);
					popup.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popup.setAddGoodsCallBack(new AddGoodsCallBack() {
						@Override
						public void addCallBacl() {
							//加入购物车成功后跳转购物车
							popup.dismiss();
							HelpUtils.gotoActivity(ShopInfoActivity.this, ShoppingCartActivity.class);
						}
					});
				}
			}
			break;
		case R.id.shopinfo_zc:
			boolean isLogin = UserInfoUtils.isLogin(getApplicationContext());
			if (isLogin) {
				if (jsonObj == null || jsonObj.equals("")) {
					CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("productId",
						protectId);
				// The product name and merchant id for the group page come from the stored
				// response, not from the views.
				bundle.putString("customproname", jsonObj
						.getJSONObject("coreproduct").getString("customproname"));
				bundle.putString("merchantId", jsonObj
						.getJSONObject("coreproduct").getString("merchantid"));
				HelpUtils.gotoActivity(ShopInfoActivity.this,
						GrouponZcPubActivity.class, bundle);
			} else {
				HelpUtils.gotoActivity(ShopInfoActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.shopinfo_guanzhu:
			if (!islogin) {
				CustomerToast.showToast(ShopInfoActivity.this, "尚未登录");
				HelpUtils.gotoActivity(ShopInfoActivity.this,
						LoginActivity.class);
			} else {
				if (jsonObj == null || jsonObj.equals("")) {
					CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
				} else {
					// The tag holds the merchant id that initData stored on this button.
					String me_id = v.getTag().toString();
					GZAction(me_id, isfavarite);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关注动作
	 * @param merchant_id 商家id
	 */
	private void GZAction(String merchant_id, final boolean flag) {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		String url = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 将当前id设为商家id
		params.put("merchantId", merchant_id);
		// flag is the current follow state. true sends gzFlag 0 to unfollow and false sends 1 to
		// follow; both go to the same address.
		if (flag) {
			params.put("gzFlag", "0");// 取消关注
			url = "http://203.0.113.10/shop/customer/app/praiseMerchant.shtml";
		} else {
			params.put("gzFlag", "1");// 关注
			url ="http://203.0.113.10/shop/customer/app/praiseMerchant.shtml";
		}
		utils.sendQequest(url, url,
				params, new ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						if(success){
							jsonObj.getJSONObject("merchantBaseinfo").put("favorites", !flag);// initData (after a like) reads it again
							if(flag){
								isfavarite=false;
								CustomerToast.showToast(ShopInfoActivity.this, "取消关注成功！");
								// The message number is not examined; uiHandler redraws the label
								// from isfavarite, which was set just before.
								uiHandler.sendEmptyMessage(0);
							}else{
								isfavarite=true;
								CustomerToast.showToast(ShopInfoActivity.this,"关注成功！");
								uiHandler.sendEmptyMessage(1);
							}
							
						}else{
							// On failure only a toast is shown, and both isfavarite and the stored
							// JSON stay unchanged.
							if(flag){
								CustomerToast.showToast(ShopInfoActivity.this, "取消关注失败！");
							}else{
								CustomerToast.showToast(ShopInfoActivity.this,"关注失败！");
							}
						}
					}

					@Override
					public void onRemoveListener() {
					}

					@Override
					public void onErrorResponese(ErrorCode error) {
					}
				});
	}
	/**
     * 分享商品
     */
    private void shareAction() {
        showShare(ShopInfoActivity.this);
    }
	// 收藏或取消收藏商品
	public void DZAction(String merchant_id){
		boolean islogin = UserInfoUtils.isLogin(getApplicationContext());
		if (!islogin) {
			CustomerToast.showToast(ShopInfoActivity.this, "请先登录");
		} else {
			WebserviceUtil utils = WebserviceUtil
					.getInstance(getApplicationContext());
			utils.setDialogEnable(true, this);
			String url;
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// Relies on jsonObj being loaded; ShopClickListener checks this before calling.
			final JSONObject coreproduct = jsonObj
					.getJSONObject("coreproduct");
			// The current like state chooses the endpoint: liked means remove, otherwise add. The
			// product's pkid is sent as productIds.
			final boolean favorites = coreproduct.getBooleanValue("favorites");
			String re_id = coreproduct
					.getString("pkid");
			params.put("productIds", re_id);
			if (favorites) {
				url = "http://203.0.113.10/shop/customer/app/disUserProductAttention.shtml";// 取消收藏
			}
			else url = "http://203.0.113.10/shop/customer/app/userProductAttention.shtml";// 收藏
			utils.sendQequest(url, url, params,
					new ResponeseListener() {
						@Override
						public void onResultResponese(String strResponse,
								boolean success) {
							System.out.println(strResponse);
							if (success) {
								
								if(favorites){
									CustomerToast.showToast(ShopInfoActivity.this,
											"取消收藏成功!");
								}else{
									CustomerToast.showToast(
											ShopInfoActivity.this, "收藏成功!");
								}
								// Flips the stored like state and runs initData again, which
								// redraws the like icon and label along with the rest of the page.
								jsonObj.getJSONObject(
										"coreproduct").put("favorites", !favorites);
								initData(jsonObj);
							} else {
								
								if(favorites){
									CustomerToast.showToast(ShopInfoActivity.this,
											"取消收藏失败!");
								}else{
									CustomerToast.showToast(ShopInfoActivity.this,
											"收藏失败!");
								}
							}
						}

						@Override
						public void onRemoveListener() {
						}

						@Override
						public void onErrorResponese(ErrorCode error) {
						}
					});
		}
	}
	@Override
	public void onBackPressed() {
		// With type 2, back opens the main screen and finishes this one instead of returning to
		// the previous screen.
		if(type==2){
			Intent intent =new Intent(ShopInfoActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Redraws the follow label from isfavarite whatever the message holds. The Handler is bound to
	 * the looper of the thread that creates the activity.
	 */
	Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isfavarite){
				shopinfo_guanzhu.setText("已关注");
			}else{
				shopinfo_guanzhu.setText("+关注");
			}
		}
	};
	/**
	 * Handles chat, like and share. All three do nothing but show a toast until product data is
	 * loaded.
	 */
	private class ShopClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (jsonObj == null || jsonObj.equals("")) {
				CustomerToast.showToast(ShopInfoActivity.this, "商品数据为空!");
			} else {
				switch (v.getId()) {
				case R.id.shopinfo_chat:
					CustomerToast.showToast(ShopInfoActivity.this,"私聊");
					JSONObject merchantBaseinfo = jsonObj
							.getJSONObject("merchantBaseinfo");
					// The chat partner is the merchant: its id, shop name and raw avatar path,
					// without the image host prefix, are passed to ChatActivity.
					String toUserId=merchantBaseinfo.getString("merchantId");
					String toNickName=merchantBaseinfo.getString("shopName");
					String toUserImg=merchantBaseinfo.getString("headimgurl");
					Bundle bd =new Bundle();
					bd.putString("toUserId",toUserId);
					bd.putString("toNickName", toNickName);
					bd.putString("toUserImg", toUserImg);
					HelpUtils.gotoActivity(ShopInfoActivity.this,
							ChatActivity.class,bd);
					break;
				case R.id.shopinfo_like:
					DZAction("");
					break;
				case R.id.shopinfo_share:
					shareAction();
					break;
				}
			}
		}
	}
}
