package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: browsing: goods lists, search, shops, goods detail, announcements, help, collections.
 * Reviews are the top-level "reviews" [{id, pkid, merchantId (the reviewer), content, create_time, img_url "a,b",
 * qaScore, serviceScore, fhScore, optional follow-up zjcontent/zjcreatetime/zjimg_url and shop reply
 * apcontent/apcreatetime}]; an account collects goods in "favorites", the dates in "favoriteDates" {pkid: date};
 * a goods item's group-buy prices are its optional "groupList" [{price}].
 */
public final class BrowseApi {

	/** Lower bounds of the price ranges offered as filters; a range runs up to the next bound. */
	private static final int[] PRICE_BOUNDS = {0, 50, 100, 200, 500, 1000, 5000};

	/** The page size of the app's lists. */
	private static final int PAGE_SIZE = 12;

	private BrowseApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/indexType.shtml", BrowseApi::indexType);
		server.on("/shop/customer/app/productWords.shtml", BrowseApi::productWords);
		server.on("/shop/customer/app/findAllMerchartByName.shtml", BrowseApi::findShops);
		server.on("/shop/customer/app/view_shop/products.shtml", BrowseApi::shopProducts);
		server.on("/shop/customer/app/product.shtml", BrowseApi::product);
		server.on("/shop/customer/app/userProductAttention.shtml", r -> attention(r, true));
		server.on("/shop/customer/app/disUserProductAttention.shtml", r -> attention(r, false));
		server.on("/shop/customer/comment/app/queryCommentByApproachtype.shtml", BrowseApi::comments);
		server.on("/shop/customer/app/helpcenter.shtml", BrowseApi::helpCenter);
		server.on("/shop/customer/app/favorite.shtml", BrowseApi::favorites);
		server.on("/shop/customer/app/shop_collect.shtml", BrowseApi::shopCollect);
	}

	/**
	 * params {typeid (a level-3 category) | keyword, sort "field_asc|desc", ppxx (brand), price "min_max", pageId,
	 * pageSize}: one page of the goods found, with the brands and price ranges of all goods found before filtering.
	 */
	static JSONObject indexType(Request r) {
		JSONObject p = r.params();
		String typeid = p.getString("typeid");
		List<JSONObject> found = search(r.store(), typeid == null ? p.getString("keyword") : "");
		if (typeid != null) {
			found.removeIf(g -> !typeid.equals(g.getString("typeid")));
		}
		Set<String> brands = new LinkedHashSet<String>();
		Set<Integer> bands = new TreeSet<Integer>();
		for (JSONObject g : found) {
			brands.add(g.getString("brand"));
			bands.add(band(g.getBigDecimal("price")));
		}
		JSONArray ppxx = new JSONArray();
		for (String b : brands) {
			ppxx.add(obj("ppmc", b));
		}
		JSONArray prices = new JSONArray();
		for (int i : bands) {
			if (i + 1 < PRICE_BOUNDS.length) {
				prices.add(obj("minprice", String.valueOf(PRICE_BOUNDS[i]), "maxprice", String.valueOf(PRICE_BOUNDS[i + 1])));
			}
		}

		String brand = p.getString("ppxx");
		String[] range = p.getString("price") == null ? null : p.getString("price").split("_");
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject g : found) {
			BigDecimal price = g.getBigDecimal("price");
			if ((brand == null || brand.equals(g.getString("brand"))) && (range == null
					|| price.compareTo(new BigDecimal(range[0])) >= 0 && price.compareTo(new BigDecimal(range[1])) < 0)) {
				shown.add(g);
			}
		}
		sort(shown, p.getString("sort"));
		JSONArray rows = new JSONArray();
		for (JSONObject g : page(shown, p)) {
			rows.add(row(g));
		}
		return ok(obj("rows", rows, "ppxx", ppxx, "prices", prices));
	}

	/** Index of the price range holding price. */
	private static int band(BigDecimal price) {
		int i = 0;
		while (i + 1 < PRICE_BOUNDS.length && price.compareTo(BigDecimal.valueOf(PRICE_BOUNDS[i + 1])) >= 0) {
			i++;
		}
		return i;
	}

	/** Sorts by "field_asc" or "field_desc" (createDate, clickCount, salesCount, price); anything else keeps the order. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void sort(List<JSONObject> goods, String sort) {
		String[] parts = String.valueOf(sort).split("_");
		if (parts.length == 2) {
			String key = parts[0].toLowerCase();
			Comparator<JSONObject> order = Comparator.comparing(g -> (Comparable) g.get(key));
			goods.sort("desc".equals(parts[1]) ? order.reversed() : order);
		}
	}

	/** The goods whose name, brand or category name holds the keyword (any case). */
	private static List<JSONObject> search(Store store, String keyword) {
		String word = String.valueOf(keyword).trim().toLowerCase();
		Map<String, String> names = categoryNames(store);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : Store.objects(store.list("goods"))) {
			String text = g.getString("customproname") + "\n" + g.getString("brand") + "\n" + names.get(g.getString("typeid"));
			if (text.toLowerCase().contains(word)) {
				found.add(g);
			}
		}
		return found;
	}

	/** Level-3 category id to name. */
	private static Map<String, String> categoryNames(Store store) {
		Map<String, String> names = new HashMap<String, String>();
		for (JSONObject top : Store.objects(store.list("categories"))) {
			for (JSONObject second : Store.objects(Store.array(top, "children"))) {
				for (JSONObject third : Store.objects(Store.array(second, "children"))) {
					names.put(third.getString("id"), third.getString("name"));
				}
			}
		}
		return names;
	}

	/** params {keyword}: brands, category names and goods names holding the keyword, each with how many goods it finds. */
	static JSONObject productWords(Request r) {
		String word = String.valueOf(r.params().getString("keyword")).trim().toLowerCase();
		Set<String> titles = new LinkedHashSet<String>();
		Map<String, String> names = categoryNames(r.store());
		for (JSONObject g : Store.objects(r.store().list("goods"))) {
			titles.add(g.getString("brand"));
			titles.add(names.get(g.getString("typeid")));
			titles.add(g.getString("customproname"));
		}
		JSONArray data = new JSONArray();
		for (String title : titles) {
			if (!word.isEmpty() && title != null && title.toLowerCase().contains(word) && data.size() < 10) {
				data.add(obj("title", title, "goods_num", search(r.store(), title).size()));
			}
		}
		return ok(obj("data", data));
	}

	/** params {keyword, search "store"}: the shops whose name, nickname or business holds the keyword. */
	static JSONObject findShops(Request r) {
		String word = String.valueOf(r.params().getString("keyword")).trim().toLowerCase();
		JSONArray rows = new JSONArray();
		for (JSONObject s : Store.objects(r.store().list("shops"))) {
			String text = s.getString("shopName") + "\n" + s.getString("nickname") + "\n" + s.getString("brand_business");
			if (text.toLowerCase().contains(word)) {
				rows.add(obj("merchant_id", s.getString("merchantId"), "shopname", s.getString("shopName"),
						"logourl", s.getString("logoUrl")));
			}
		}
		return ok(obj("rows", rows));
	}

	/**
	 * params {mid, pageSize, pageId, sfzt 1 (recommended goods only) | orderkey "createDate_desc"}: a shop's page of
	 * goods, its business info as the viewer sees it (followed or not), province and city.
	 */
	static JSONObject shopProducts(Request r) {
		Store store = r.store();
		JSONObject p = r.params();
		String mid = p.getString("mid");
		JSONObject shop = store.find("shops", "merchantId", mid);
		if (shop == null) {
			return fail(406, "店铺不存在");
		}
		int sales = 0;
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject g : Store.objects(store.list("goods"))) {
			if (mid.equals(g.getString("merchantid"))) {
				sales += g.getIntValue("salescount");
				if (p.getIntValue("sfzt") != 1 || g.getBooleanValue("recommend")) {
					goods.add(g);
				}
			}
		}
		sort(goods, p.getString("orderkey"));
		JSONArray products = new JSONArray();
		for (JSONObject g : page(goods, p)) {
			products.add(row(g));
		}
		JSONObject base = new JSONObject(true);
		for (String key : new String[] {"merchantId", "shopName", "nickname", "headimgurl", "logoUrl", "background",
				"street", "createDate", "landline", "fax", "email", "telphone"}) {
			base.put(key, shop.get(key));
		}
		base.put("salescount", sales);
		base.put("fanscount", HomeApi.fans(store, mid));
		base.put("favorites", Store.has(r.member(), "follows", mid));
		return ok(obj("products", products, "merchantBaseinfo", base,
				"merchantEnterpriseInfo", obj("logoUrl", shop.getString("logoUrl")),
				"province", shop.getString("province"), "city", shop.getString("city")));
	}

	/** form field productid: the goods detail as the viewer sees it (liked, shop followed); each view counts a click. */
	static JSONObject product(Request r) {
		Store store = r.store();
		JSONObject g = store.goods(r.form("productid"));
		if (g == null) {
			return fail(406, "商品不存在");
		}
		g.put("clickcount", g.getIntValue("clickcount") + 1);
		String pkid = g.getString("pkid");
		String mid = g.getString("merchantid");
		JSONObject shop = store.member(mid);
		JSONObject me = r.member();

		List<JSONObject> skus = Store.objects(Store.array(g, "skus"));
		List<JSONObject> priced = skus.isEmpty() ? Collections.singletonList(g) : skus;
		JSONObject prices = new JSONObject(true);
		for (String key : new String[] {"price", "retailprice"}) {
			BigDecimal min = null;
			BigDecimal max = null;
			for (JSONObject s : priced) {
				BigDecimal v = s.getBigDecimal(key);
				min = min == null || v.compareTo(min) < 0 ? v : min;
				max = max == null || v.compareTo(max) > 0 ? v : max;
			}
			prices.put(key.equals("price") ? "mprice" : "ymprice", min);
			prices.put(key.equals("price") ? "lprice" : "ylprice", max);
		}

		JSONObject ggxh = new JSONObject(true);
		for (JSONObject spec : Store.objects(Store.array(g, "specs"))) {
			JSONArray options = new JSONArray();
			for (JSONObject o : Store.objects(Store.array(spec, "options"))) {
				options.add(obj("id", o.getString("id"), "ggxhzbName", o.getString("name"), "ggxhName", spec.getString("name"),
						"imgurl", ""));
			}
			ggxh.put(spec.getString("name"), options);
		}
		JSONArray ggxhproduct = new JSONArray();
		for (JSONObject s : skus) {
			ggxhproduct.add(obj("goods_id", s.getString("goods_id"), "specs", s.getString("specs"), "price", s.get("price"),
					"retailprice", s.get("retailprice"), "enable_store", s.getIntValue("stock")));
		}

		JSONArray pics = new JSONArray();
		for (Object pic : Store.array(g, "pics")) {
			pics.add(obj("picaddr", pic));
		}
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject o : Store.objects(store.list("goods"))) {
			if (mid.equals(o.getString("merchantid")) && !pkid.equals(o.getString("pkid"))) {
				others.add(o);
			}
		}
		sort(others, "clickCount_desc");
		JSONArray recommend = new JSONArray();
		for (JSONObject o : others) {
			recommend.add(obj("product_id", o.getString("pkid"), "customproname", o.getString("customproname"),
					"defaultpicurl", o.getString("defaultpicurl"), "price", o.get("price"), "clickcount", o.getIntValue("clickcount")));
		}

		// The goods' scores are the averages of its reviews, the shop's scores while it has none.
		List<JSONObject> reviews = reviews(store, pkid);
		JSONObject shopScore = shop.getJSONObject("score");
		JSONObject productScore = new JSONObject(true);
		double total = 0;
		for (String key : new String[] {"qaScore", "serviceScore", "fhScore"}) {
			double sum = 0;
			for (JSONObject c : reviews) {
				sum += c.getDoubleValue(key);
			}
			double score = reviews.isEmpty() ? shopScore.getDoubleValue(key.toLowerCase()) : sum / reviews.size();
			productScore.put(key.toLowerCase(), BigDecimal.valueOf(score).setScale(1, RoundingMode.HALF_UP));
			total += score;
		}
		productScore.put("totalscore", BigDecimal.valueOf(total / 3).setScale(1, RoundingMode.HALF_UP));

		JSONObject attribute = g.getJSONObject("attribute");
		JSONObject data = new JSONObject(true);
		data.put("coreproduct", obj("pkid", pkid, "merchantid", mid, "customproname", g.getString("customproname"),
				"createdate", g.getString("createdate"), "defaultPicUrl", g.getString("defaultpicurl"),
				"favorites", Store.has(me, "favorites", pkid), "returnRatio", g.getString("returnRatio"),
				"attribute", attribute == null ? "" : attribute.toJSONString()));
		data.put("store", prices);
		data.put("yfsz", shop.getJSONObject("freight"));
		data.put("groupList", g.containsKey("groupList") ? g.getJSONArray("groupList") : new JSONArray());
		data.put("merchantBaseinfo", obj("merchantId", mid, "shopName", shop.getString("shopName"),
				"headimgurl", shop.getString("headimgurl"), "favorites", Store.has(me, "follows", mid)));
		data.put("province", shop.getString("province"));
		data.put("city", shop.getString("city"));
		data.put("mjszsb", shop.getString("mjszsb"));
		data.put("merchantSorce", shopScore);
		data.put("productSorce", productScore);
		data.put("comments", reviewRows(store, Store.page(reviews, 1, PAGE_SIZE)));
		data.put("pics", pics);
		data.put("recommend", recommend);
		data.put("productDetail", Store.array(g, "details"));
		data.put("ggxh", ggxh);
		data.put("ggxhproduct", ggxhproduct);
		return ok(data);
	}

	/** A goods item's reviews, newest first. */
	private static List<JSONObject> reviews(Store store, String pkid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(store.list("reviews"))) {
			if (pkid.equals(c.getString("pkid"))) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")).reversed());
		return list;
	}

	/** Reviews as the app shows them: with the reviewer's nickname, picture and member level. */
	private static JSONArray reviewRows(Store store, List<JSONObject> reviews) {
		JSONArray rows = new JSONArray();
		for (JSONObject c : reviews) {
			JSONObject m = store.member(c.getString("merchantId"));
			JSONObject row = new JSONObject(true);
			row.putAll(c);
			row.put("nickname", m == null ? "" : m.getString("nickname"));
			row.put("headimgurl", m == null ? "" : m.getString("headimgurl"));
			row.put("person_type", m != null && m.getIntValue("merchanttype") == 2 ? 1 : 0);
			row.put("pic_show", "1");
			row.put("zjpic_show", "1");
			rows.add(row);
		}
		return rows;
	}

	/** params {productid, pageId, pageSize}: one page of a goods item's reviews. */
	static JSONObject comments(Request r) {
		return ok(reviewRows(r.store(), page(reviews(r.store(), String.valueOf(r.params().getString("productid"))), r.params())));
	}

	/** params {productIds (ids, comma separated)}: collect the goods, or stop collecting them. */
	static JSONObject attention(Request r, boolean like) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		String[] ids = String.valueOf(r.params().getString("productIds")).split(",");
		for (String id : ids) {
			if (r.store().goods(id) == null) {
				return fail(406, "商品不存在");
			}
		}
		JSONArray favorites = Store.array(me, "favorites");
		JSONObject dates = me.getJSONObject("favoriteDates");
		if (dates == null) {
			dates = new JSONObject(true);
			me.put("favoriteDates", dates);
		}
		for (String id : ids) {
			favorites.remove(id);
			dates.remove(id);
			if (like) {
				favorites.add(id);
				dates.put(id, Store.now());
			}
		}
		return ok("");
	}

	/** params {sslx 0 (announcements) | 1 (help, with helpType 1..6), pageId, pageSize}: one page of articles, newest first. */
	static JSONObject helpCenter(Request r) {
		JSONObject p = r.params();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : Store.objects(r.store().list("articles"))) {
			if (a.getIntValue("sslx") == p.getIntValue("sslx")
					&& (p.getIntValue("sslx") == 0 || a.getIntValue("helpType") == p.getIntValue("helpType"))) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparing((JSONObject a) -> a.getString("ccsj")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject a : page(found, p)) {
			list.add(obj("id", a.getString("id"), "bt", a.getString("bt"), "content", a.getString("content"),
					"ccsj", a.getString("ccsj")));
		}
		return ok(obj("list", list));
	}

	/** params {pageId, pageSize} (or none: all): the goods the user collects, newest first. */
	static JSONObject favorites(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject dates = me.containsKey("favoriteDates") ? me.getJSONObject("favoriteDates") : new JSONObject();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object id : Store.array(me, "favorites")) {
			JSONObject g = r.store().goods(String.valueOf(id));
			if (g != null) {
				JSONObject row = row(g);
				row.put("prdouctid", g.getString("pkid"));
				row.put("createtime", dates.containsKey(id) ? dates.getString((String) id) : "");
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JSONObject row) -> row.getString("createtime")).reversed());
		return ok(new JSONArray(new ArrayList<Object>(page(rows, r.params()))));
	}

	/** params {merchanttype 1 (shops) | 2 (distributors)}: the members of that type the user follows. */
	static JSONObject shopCollect(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONArray rows = new JSONArray();
		for (Object id : Store.array(me, "follows")) {
			JSONObject m = r.store().member(String.valueOf(id));
			if (m != null && m.getIntValue("merchanttype") == r.params().getIntValue("merchanttype")) {
				rows.add(obj("merchant_id", m.getString("merchantId"), "headimgurl", m.getString("headimgurl"),
						"shop_name", m.getString("shopName"), "nickname", m.getString("nickname")));
			}
		}
		return ok(rows);
	}

	/** A goods item as the lists show it. */
	private static JSONObject row(JSONObject g) {
		return obj("pkid", g.getString("pkid"), "customproname", g.getString("customproname"),
				"defaultpicurl", g.getString("defaultpicurl"), "price", g.get("price"), "retailprice", g.get("retailprice"),
				"clickcount", g.getIntValue("clickcount"), "salescount", g.getIntValue("salescount"));
	}

	/** The page params pageId (from 1) and pageSize ask for; all of the list without a pageSize. */
	private static <T> List<T> page(List<T> list, JSONObject params) {
		return Store.page(list, params.getIntValue("pageId"), params.getIntValue("pageSize"));
	}
}
