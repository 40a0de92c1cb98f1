/*
 * Exercises the goods detail screen and the screens that lead from it, against the goods, shops
 * and members the test server holds. A test reaches the detail by tapping a home-screen item, by
 * building it with a spid through detail(), or through a view link handed to the welcome screen.
 * It then reads the shown texts and taps by visible label, and it checks the server's store for
 * favorites, follows and click counts. Share output is read from OnekeyShare.lastShown.
 */
package com.elrenia.shop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.activity.shop.ShopingDetailActivity;
import com.elrenia.shop.activity.shop.goods.GoodsPropertyActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.view.photoview.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class GoodsDetailTest extends BrowseTestBase {

	/** From the home tab: the goods' pictures, prices and shop; follow the shop, like it, share it, view a picture. */
	@Test
	public void goodsDetailLikeFollowShareAndPictures() {
		// Member 10003 is logged in so that follow and like act at once instead of sending the
		// user to log in.
		loginAs("10003");
		MainActivity main = home();
		tap(main.getWindow().getDecorView(), "丝语 碎花雪纺连衣裙 夏季新款");
		ShopInfoActivity detail = next(main, ShopInfoActivity.class);
		View root = detail.getWindow().getDecorView();
		// The shop name showing up marks that the detail's reply has arrived and been shown.
		waitFor(() -> texts(root).contains("杭州丝语服饰旗舰店"));
		String shown = texts(root);
		// 1/3 is the picture pager's counter over three pictures; shown is passed as the message,
		// so a failing check prints the whole screen text.
		assertTrue(shown, shown.contains("1/3\n") && shown.contains("¥159.00\n¥259.00") && shown.contains("包邮\n优惠：\n满199元减20元"));
		// Reads the click count the server holds after this one opening.
		assertEquals(861, server.store().goods("1001").getIntValue("clickcount"));

		// Follow is confirmed before like, so each tap's reply is awaited on its own label change:
		// follow turns into followed, and like's button turns into cancel.
		tap(root, "+关注");
		waitFor(() -> find(root, "已关注") != null);
		tap(root, "喜欢");
		waitFor(() -> find(root, "取消") != null);
		assertTrue(find(root, "已关注") != null);
		assertTrue(server.store().member("10003").getJSONArray("favorites").contains("1001"));
		assertTrue(server.store().member("10003").getJSONArray("follows").contains("20001"));

		tap(root, "分享");
		// Share fills in the link from this goods' id and fills in the text from its title.
		assertEquals("http://203.0.113.10/shop/appCode.html?productid=1001", OnekeyShare.lastShown.params.get("titleUrl"));
		assertEquals("丝语 碎花雪纺连衣裙 夏季新款", OnekeyShare.lastShown.params.get("text"));

		((ViewGroup) detail.findViewById(R.id.shopinfo_viewpager)).getChildAt(0).performClick();
		// Clicking the first pager picture opens the full-screen viewer at picture 1 of 3.
		ViewPagerActivity viewer = next(detail, ViewPagerActivity.class);
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("1/3"));
		View photo = ((ViewGroup) viewer.findViewById(R.id.view_pager)).getChildAt(0);
		// A tap on the photo, sent as a down and then an up at one point 50 ms apart, closes the
		// viewer once the main looper runs.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		settle();
		assertTrue(viewer.isFinishing());
	}

	/** The detail tabs: picture-text, attributes, then the reviews with their scores, paged 12 at a time. */
	@Test
	public void detailTabsAndReviewPages() {
		// Adds 12 reviews of goods 1001 by member 10002, dated from the 11th (10 + 1) to the 22nd
		// (10 + 12), so the reviews need more than one page.
		synchronized (server.store()) {
			for (int i = 1; i <= 12; i++) {
				server.store().list("reviews").add(JSONObject.parseObject("{pkid:'1001', merchantId:'10002', content:'第" + i
						+ "条评价', create_time:'2025-01-" + (10 + i) + " 10:00:00', qaScore:'5', serviceScore:'5', fhScore:'5'}"));
			}
		}
		ShopInfoActivity detail = detail("1001");
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("杭州丝语服饰旗舰店"));
		detail.findViewById(R.id.property_pingjia).performClick();
		GoodsPropertyActivity tabs = next(detail, GoodsPropertyActivity.class);
		View root = tabs.getWindow().getDecorView();
		ListView reviews = (ListView) tabs.findViewById(R.id.property3_list);
		// Two rows plus the first page of 12 reviews.
		waitFor(() -> reviews.getCount() == 2 + 12);
		String shown = texts(root);
		// The scores are shown as averages, 4.9 for description and 5.0 for service.
		assertTrue(shown, shown.contains("描述相符\n4.9\n服务态度\n5.0") && shown.contains("王磊数码生活\n高级会员"));
		assertTrue(shown.contains("面料很舒服，尺码标准，做工细致。\n追评:洗过一次没有缩水，好评。") && shown.contains("感谢亲的支持"));
		scrollTo(reviews, "查看更多"); // the first page's reply enables paging; the detail's own reviews show before it
		tap(root, "查看更多");
		waitFor(() -> reviews.getCount() == 2 + 14); // the next page is added below the 12 shown
		scrollTo(reviews, "第1条评价");
		// Reaching the end text shows that the second page was the last.
		scrollTo(reviews, "已经全部加载完毕");

		// Each tab switch is given half a second to lay out before its text is read.
		tap(root, "商品属性");
		settle();
		assertTrue(texts(root).contains("面料\n雪纺"));
		tap(root, "图文详情");
		settle();
		assertTrue(texts(root).contains("碎花雪纺:\n轻薄雪纺面料"));
	}

	/** A goods item the stand-in no longer has: the detail stays empty and its buttons say so. */
	@Test
	public void goneGoodsShowsNothing() {
		// Goods 9999 is not on the server, so the screen toasts the refusal, and the like button
		// then refuses because no goods data was loaded.
		ShopInfoActivity detail = detail("9999");
		waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		tap(detail.getWindow().getDecorView(), "喜欢");
		assertEquals("商品数据为空!", ShadowToast.getTextOfLatestToast());
	}

	/** A shop from its goods: recommended, newest and all goods; follow it (logging in first); its business info. */
	@Test
	public void shopPageGoodsFollowAndInfo() {
		ShopInfoActivity detail = detail("1002");
		waitFor(() -> find(detail.getWindow().getDecorView(), "杭州丝语服饰旗舰店") != null);
		tap(detail.getWindow().getDecorView(), "杭州丝语服饰旗舰店");
		ShopingActivity shop = next(detail, ShopingActivity.class);
		View root = shop.getWindow().getDecorView();
		// The sales and fan counts showing mark that the shop page has loaded; the recommended
		// list holds one goods title and not the other.
		waitFor(() -> texts(root).contains("销量 1044\n粉丝 2"));
		assertTrue(texts(root).contains("轻跑 透气网面跑步鞋") && !texts(root).contains("丝语 法式复古收腰连衣裙"));
		tap(root, "上新");
		// Order is checked by where each title first appears in the screen text.
		waitFor(() -> texts(root).indexOf("丝语 宽松印花短袖T恤") < texts(root).indexOf("丝语 法式复古收腰连衣裙"));
		tap(root, "全部");
		waitFor(() -> texts(root).indexOf("丝语 碎花雪纺连衣裙") < texts(root).indexOf("丝语 宽松印花短袖T恤"));

		tap(root, "+关注");
		// Following while logged out starts the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		loginAs("10003");
		// After logging in, the same tap on the same screen follows the shop.
		tap(root, "+关注");
		waitFor(() -> find(root, "已关注") != null);
		assertTrue(server.store().member("10003").getJSONArray("follows").contains("20001"));

		shop.findViewById(R.id.logoUrl).performClick();
		String info = texts(next(shop, ShopingDetailActivity.class).getWindow().getDecorView());
		// Tapping the logo opens the shop's business info, whose lines are checked in their shown
		// order.
		assertTrue(info, info.contains("所在地区：浙江省杭州市\n地址：上城区四季青服装市场3号楼215\n开户时间：2023-05-18\n联系人：丝语服饰"));
	}

	/** A link with a spid opens the goods detail from the launcher; back from it goes to the home screen. */
	@Test
	public void linkOpensGoodsDetail() {
		// A view link whose query carries spid goes through the welcome screen straight to that
		// goods' detail.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/goods?spid=1010"));
		link.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShopInfoActivity detail = next(welcome, ShopInfoActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("明前西湖龙井 特级绿茶"));
		detail.onBackPressed();
		// Backing out of a detail reached this way starts the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
