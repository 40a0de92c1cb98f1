package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: start-up and main tabs (version check, home, feed with follow and
 * like, categories, "my" tab counts, daily sign-in).
 */
public final class HomeApi {

	/** Goods shown in each home section (a 3-column grid). */
	private static final int SECTION_SIZE = 6;

	private HomeApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/version.shtml", HomeApi::version);
		server.on("/shop/customer/app/cindex.shtml", HomeApi::index);
		server.on("/shop/customer/app/hotspot.shtml", HomeApi::hotspot);
		server.on("/shop/customer/app/hotspotpage.shtml", HomeApi::hotspotPage);
		server.on("/shop/customer/app/praiseMerchant.shtml", HomeApi::praiseMerchant);
		server.on("/shop/customer/app/hotspotAttention.shtml", HomeApi::hotspotAttention);
		server.on("/shop/customer/app/menu.shtml", HomeApi::menu);
		server.on("/shop/customer/app/member/info.shtml", HomeApi::memberInfo);
		server.on("/shop/customer/app/everyOneSign.shtml", HomeApi::sign);
	}

	/** params {appType, versionNo}: the newest version, with its download URL when it is newer. */
	static JSONObject version(Request r) {
		JSONObject version = r.store().root().getJSONObject("version");
		int latest = version.getIntValue("version_no");
		String url = "";
		if (r.params().getIntValue("versionNo") < latest) {
			url = "http://" + r.host() + "/download/" + version.getString("file");
		}
		return ok(obj("version_no", latest, "download_url", url));
	}

	/** Home page: banners, announcements, goods sections and the theme hall. */
	static JSONObject index(Request r) {
		Store store = r.store();
		JSONObject data = new JSONObject(true);
		data.put("ggw", banners(store, "home"));

		List<JSONObject> notices = articles(store, 0);
		notices.sort(Comparator.comparing((JSONObject a) -> a.getString("ccsj")).reversed());
		JSONArray ssgg = new JSONArray();
		for (JSONObject a : notices) {
			ssgg.add(obj("id", a.getString("id"), "bt", a.getString("bt"), "content", a.getString("content"),
					"ccsj", a.getString("ccsj")));
		}
		data.put("ssgg", ssgg);

		List<JSONObject> goods = Store.objects(store.list("goods"));
		List<JSONObject> recommended = new ArrayList<JSONObject>();
		List<JSONObject> discounted = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			if (g.getBooleanValue("recommend")) {
				recommended.add(g);
			}
			if (g.getBigDecimal("price").compareTo(g.getBigDecimal("retailprice")) < 0) {
				discounted.add(g);
			}
		}
		data.put("tbtj", section(recommended, Comparator.comparing((JSONObject g) -> g.getIntValue("clickcount")).reversed()));
		data.put("cnxh", section(goods, Comparator.comparing((JSONObject g) -> g.getIntValue("clickcount")).reversed()));
		data.put("xpss", section(goods, Comparator.comparing((JSONObject g) -> g.getString("createdate")).reversed()));
		data.put("fkqg", section(discounted, Comparator.comparing(HomeApi::priceRatio)));
		data.put("xsrm", section(goods, Comparator.comparing((JSONObject g) -> g.getIntValue("salescount")).reversed()));

		// Theme hall: the second-level categories, each with its third-level ones.
		JSONArray flrow = new JSONArray();
		JSONObject flrowLeft = new JSONObject(true);
		for (JSONObject top : Store.objects(store.list("categories"))) {
			for (JSONObject second : Store.objects(Store.array(top, "children"))) {
				flrow.add(obj("flid", second.getString("id"), "name", second.getString("name")));
				JSONArray subs = new JSONArray();
				for (JSONObject third : Store.objects(Store.array(second, "children"))) {
					subs.add(obj("flid", third.getString("id"), "name", third.getString("name")));
				}
				flrowLeft.put(second.getString("id"), subs);
			}
		}
		data.put("flrow", flrow);
		data.put("flrow_left", flrowLeft);
		return ok(data);
	}

	private static BigDecimal priceRatio(JSONObject g) {
		return g.getBigDecimal("price").divide(g.getBigDecimal("retailprice"), 4, RoundingMode.HALF_UP);
	}

	private static JSONArray section(List<JSONObject> goods, Comparator<JSONObject> order) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(goods);
		sorted.sort(order);
		JSONArray section = new JSONArray();
		for (JSONObject g : sorted.subList(0, Math.min(SECTION_SIZE, sorted.size()))) {
			section.add(obj("spid", g.getString("pkid"), "customproname", g.getString("customproname"),
					"defaultpicurl", g.getString("defaultpicurl"), "price", g.get("price"),
					"retailprice", g.get("retailprice")));
		}
		return section;
	}

	private static JSONArray banners(Store store, String place) {
		JSONArray list = new JSONArray();
		for (JSONObject b : Store.objects(store.list("banners"))) {
			if (place.equals(b.getString("place"))) {
				list.add(obj("wjlj", b.getString("wjlj")));
			}
		}
		return list;
	}

	private static List<JSONObject> articles(Store store, int sslx) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : Store.objects(store.list("articles"))) {
			if (a.getIntValue("sslx") == sslx) {
				list.add(a);
			}
		}
		return list;
	}

	/** params {userId, pageSize}: first page of posts, feed banners, top and newest distributors. */
	static JSONObject hotspot(Request r) {
		Store store = r.store();
		String user = viewer(r);
		JSONObject data = new JSONObject(true);
		data.put("recommendList", FeedApi.recommends(r, null));
		data.put("bannerList", banners(store, "feed"));

		List<JSONObject> distributors = FeedApi.distributorList(store);
		distributors.sort(Comparator.comparing((JSONObject a) -> fans(store, a.getString("merchantId"))).reversed());
		JSONArray top = new JSONArray();
		for (JSONObject a : distributors) {
			top.add(obj("merchant_id", a.getString("merchantId"), "nickname", a.getString("nickname"),
					"manager_head", a.getString("headimgurl")));
		}
		data.put("merchantTopList", top);

		distributors.sort(Comparator.comparing((JSONObject a) -> a.getString("create_date")).reversed());
		JSONArray newest = new JSONArray();
		for (JSONObject a : distributors) {
			newest.add(obj("merchant_id", a.getString("merchantId"), "nickname", a.getString("nickname"),
					"manager_head", a.getString("headimgurl"), "create_date", a.getString("create_date"),
					"shop_summary", text(a, "shop_summary"), "brand_business", text(a, "brand_business"),
					"ifgz", follows(store, user, a.getString("merchantId"))));
		}
		data.put("merchantNewList", newest);
		return ok(data);
	}

	/** params {userId, pageSize, pageId}: one more page of posts. */
	static JSONObject hotspotPage(Request r) {
		return ok(obj("recommendList", FeedApi.recommends(r, null)));
	}

	/** The user the feed is shown to: params userId, else the form uid ("" when logged out). */
	static String viewer(Request r) {
		String user = r.params().getString("userId");
		return user == null || user.trim().isEmpty() ? r.uid() : user.trim();
	}

	static int pageSize(Request r) {
		int size = r.params().getIntValue("pageSize");
		return size > 0 ? size : 12;
	}

	static JSONObject post(Store store, String user, JSONObject p) {
		JSONObject author = store.member(p.getString("merchant_id"));
		JSONArray likes = Store.array(p, "likes");

		List<JSONObject> comments = topComments(p);
		JSONArray commentList = new JSONArray();
		for (JSONObject c : comments.subList(0, Math.min(2, comments.size()))) {
			JSONObject writer = store.member(c.getString("merchant_id"));
			commentList.add(obj("nickname", writer == null ? "" : writer.getString("nickname"),
					"content", c.getString("content")));
		}

		JSONArray productList = new JSONArray();
		for (Object id : Store.array(p, "products")) {
			JSONObject g = store.goods(String.valueOf(id));
			if (g != null) {
				productList.add(obj("pkid", g.getString("pkid"), "price", g.get("price"),
						"defaultpicurl", g.getString("defaultpicurl")));
			}
		}

		return obj("re_id", p.getString("re_id"), "merchant_id", p.getString("merchant_id"),
				"nickname", author == null ? "" : author.getString("nickname"),
				"manager_head", author == null ? "" : author.getString("headimgurl"),
				"shop_summary", text(author, "shop_summary"), "brand_business", text(author, "brand_business"),
				"re_time", p.getString("re_time"), "re_content", p.getString("re_content"),
				"praisecount", likes.size(), "iflike", likes.contains(user) ? 1 : 0,
				"ifgz", follows(store, user, p.getString("merchant_id")),
				"total", Store.array(p, "comments").size(), "commentList", commentList, "productList", productList);
	}

	/** A post's comments that are no reply to another, newest first. */
	static List<JSONObject> topComments(JSONObject p) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(Store.array(p, "comments"))) {
			if (text(c, "parentId").isEmpty()) {
				comments.add(c);
			}
		}
		comments.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")).reversed());
		return comments;
	}

	static String text(JSONObject owner, String key) {
		String value = owner == null ? null : owner.getString(key);
		return value == null ? "" : value;
	}

	/** 1 when user follows merchantId, else 0. */
	static int follows(Store store, String user, String merchantId) {
		return Store.has(store.member(user), "follows", merchantId) ? 1 : 0;
	}

	static int fans(Store store, String merchantId) {
		int fans = 0;
		for (JSONObject m : store.members()) {
			if (Store.has(m, "follows", merchantId)) {
				fans++;
			}
		}
		return fans;
	}

	/** params {merchantId, gzFlag 1|0 (int or text)}: follow or unfollow a shop or distributor. */
	static JSONObject praiseMerchant(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		String merchantId = r.params().getString("merchantId");
		if (r.store().member(merchantId) == null) {
			return fail(406, "商家不存在");
		}
		JSONArray follows = Store.array(me, "follows");
		boolean follow = r.params().getIntValue("gzFlag") == 1;
		if (follow && !follows.contains(merchantId)) {
			follows.add(merchantId);
		} else if (!follow) {
			follows.remove(merchantId);
		}
		return ok(obj("ifgz", follow ? 1 : 0));
	}

	/** params {reId}: like a post, or take the like back. */
	static JSONObject hotspotAttention(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject post = r.store().find("recommends", "re_id", r.params().getString("reId"));
		if (post == null) {
			return fail(406, "动态不存在");
		}
		JSONArray likes = Store.array(post, "likes");
		String uid = r.uid();
		boolean liked = likes.contains(uid);
		if (liked) {
			likes.remove(uid);
		} else {
			likes.add(uid);
		}
		return ok(obj("iflike", liked ? 0 : 1, "praisecount", likes.size()));
	}

	/** The category tree: row[{name, row_2[{name, row_3[{id, name, imgurl}]}]}]. */
	static JSONObject menu(Request r) {
		JSONArray row = new JSONArray();
		for (JSONObject top : Store.objects(r.store().list("categories"))) {
			JSONArray row2 = new JSONArray();
			for (JSONObject second : Store.objects(Store.array(top, "children"))) {
				JSONArray row3 = new JSONArray();
				for (JSONObject third : Store.objects(Store.array(second, "children"))) {
					row3.add(obj("id", third.getString("id"), "name", third.getString("name"),
							"imgurl", third.getString("imgurl")));
				}
				row2.add(obj("name", second.getString("name"), "row_3", row3));
			}
			row.add(obj("name", top.getString("name"), "row_2", row2));
		}
		return ok(obj("row", row));
	}

	/** The "my" tab: the user's merchanttype and how many goods, shops and distributors they collect. */
	static JSONObject memberInfo(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		int shops = 0;
		int distributors = 0;
		for (Object id : Store.array(me, "follows")) {
			JSONObject m = r.store().member(String.valueOf(id));
			if (m != null && m.getIntValue("merchanttype") == 1) {
				shops++;
			} else if (m != null && m.getIntValue("merchanttype") == 2) {
				distributors++;
			}
		}
		return ok(obj("merchanttype", me.getIntValue("merchanttype"),
				"userProductAttentionCount", Store.array(me, "favorites").size(),
				"userMerchantAttentionCount", shops, "userDistributorAttentionCount", distributors));
	}

	/** Daily sign-in: once a day per user; code 0 means signed now, 1 refused (signed already today). */
	static JSONObject sign(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONArray dates = Store.array(me, "signDates");
		String today = Store.today();
		if (dates.contains(today)) {
			return ok(obj("code", 1));
		}
		dates.add(today);
		return ok(obj("code", 0));
	}
}
