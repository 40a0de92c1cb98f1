package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: deals: discounts, full-cut and coupon-return shops, group buying, crowd funding, swapping.
 */
public final class DealsApi {

	private static final String APP = "/shop/customer/app/";
	/** Swap items and comments: newest first, the later id first within one second. */
	private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.getString("createtime"))
			.thenComparing(o -> o.getIntValue("id")).reversed();

	private DealsApi() {
	}

	static void register(ShopServer server) {
		server.on(APP + "discountIndex.shtml", DealsApi::discountIndex);
		server.on(APP + "getDiscountProducts.shtml", r -> ok(obj("rows", page(r, discounted(r, r.form("orderkey"))))));
		server.on(APP + "getFullcutProducts.shtml", r -> ok(obj("rows", page(r, shops(r, "fullcuts", r.form("orderkey"))))));
		server.on(APP + "getMercharntDiscounts.shtml", r -> ok(obj("rows", page(r, shops(r, "couponReturns", r.form("orderkey"))))));
		server.on(APP + "moreBktj.shtml", r -> ok(obj("bktj", page(r, bktj(r, r.form("orderkey"))))));
		server.on(APP + "grouponIndex.shtml", DealsApi::grouponIndex);
		server.on(APP + "moreActivityProduct.shtml", DealsApi::activityProducts);
		server.on(APP + "grouponTime.shtml", DealsApi::flashSale);
		server.on(APP + "groupon24.shtml", DealsApi::daily);
		server.on(APP + "grouponZC.shtml", DealsApi::crowdGroupons);
		server.on(APP + "grouponZCVote.shtml", DealsApi::crowdVotes);
		server.on(APP + "grouponVote.shtml", DealsApi::vote);
		server.on(APP + "addCrowdFund.shtml", DealsApi::addCrowdFund);
		server.on(APP + "replacementActivity/index.shtml", DealsApi::swapIndex);
		server.on(APP + "replacementActivity.shtml", r -> ok(page(r, swapActivities(r))));
		server.on(APP + "replacementItem/list.shtml", DealsApi::swapItems);
		server.on(APP + "replacementItem/save.shtml", DealsApi::saveSwapItem);
		server.on(APP + "replacementItem/delete.shtml", DealsApi::deleteSwapItem);
		server.on(APP + "replacementItemComment/syncList.shtml", DealsApi::comments);
		server.on(APP + "replacementItemComment/save.shtml", DealsApi::saveComment);
	}

	/** params pageSize (default 12) and pageId (from 1, default 1): that page of rows. */
	private static JSONArray page(Request r, List<JSONObject> rows) {
		int size = r.params().getIntValue("pageSize") > 0 ? r.params().getIntValue("pageSize") : 12;
		return new JSONArray(new ArrayList<Object>(Store.page(rows, r.params().getIntValue("pageId"), size)));
	}

	/** Sorts rows by the list's orderkey (a form field), e.g. price_asc: the field lower-cased, then asc or desc. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static List<JSONObject> sort(List<JSONObject> rows, String key) {
		String field = key.substring(0, key.lastIndexOf('_')).toLowerCase();
		Comparator<JSONObject> order = Comparator.comparing(o -> (Comparable) o.get(field));
		rows.sort(key.endsWith("_desc") ? order.reversed() : order);
		return rows;
	}

	// ---- deals hub: discounted goods, full-cut and coupon-return shops, picks

	/** The hub, in each list's first order (an orderkey left on the app's requests by a list is not the hub's). */
	static JSONObject discountIndex(Request r) {
		return ok(obj("bktj", page(r, bktj(r, "createDate_desc")), "discountProduct", page(r, discounted(r, "createDate_desc")),
				"fullcutrow", page(r, shops(r, "fullcuts", "praiseCount_desc")),
				"mercharntDiscounts", page(r, shops(r, "couponReturns", "praiseCount_desc"))));
	}

	/** Goods sold under their retail price; yhjg is the amount saved. */
	private static List<JSONObject> discounted(Request r, String orderkey) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : sort(Store.objects(r.store().list("goods")), orderkey)) {
			BigDecimal saved = g.getBigDecimal("retailprice").subtract(g.getBigDecimal("price"));
			if (saved.signum() > 0) {
				rows.add(obj("pkid", g.getString("pkid"), "customproname", g.getString("customproname"),
						"defaultpicurl", g.getString("defaultpicurl"), "price", g.get("price"), "yhjg", saved));
			}
		}
		return rows;
	}

	/** Picks: the recommended goods. */
	private static List<JSONObject> bktj(Request r, String orderkey) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : sort(Store.objects(r.store().list("goods")), orderkey)) {
			if (g.getBooleanValue("recommend")) {
				rows.add(obj("spid", g.getString("pkid"), "customproname", g.getString("customproname"),
						"defaultpicurl", g.getString("defaultpicurl"), "price", g.get("price")));
			}
		}
		return rows;
	}

	/** Shops of a deal list (fullcuts: zje/jmje, couponReturns: returnratio), with fans (praisecount) and sales. */
	private static List<JSONObject> shops(Request r, String list, String orderkey) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject deal : Store.objects(r.store().list(list))) {
			String id = deal.getString("merchantid");
			JSONObject shop = r.store().member(id);
			int fans = 0;
			for (JSONObject m : r.store().members()) {
				fans += Store.has(m, "follows", id) ? 1 : 0;
			}
			int sales = 0;
			for (JSONObject g : Store.objects(r.store().list("goods"))) {
				sales += id.equals(g.getString("merchantid")) ? g.getIntValue("salescount") : 0;
			}
			JSONObject row = obj("business_name", shop.getString("shopName"), "headimgurl", shop.getString("headimgurl"),
					"shop_summary", shop.getString("shop_summary"), "praisecount", fans, "salescount", sales);
			row.putAll(deal);
			rows.add(row);
		}
		return sort(rows, orderkey);
	}

	// ---- group buying

	/** A goods item of a deal: price is the deal's (a price, or tenths of the retail price for groupons). */
	private static JSONObject item(Store store, String pkid, Object price) {
		JSONObject g = store.goods(pkid);
		return obj("productid", pkid, "defaultpicurl", g.getString("defaultpicurl"), "customproname", g.getString("customproname"),
				"price", price, "retailprice", g.get("retailprice"));
	}

	/** A groupon row: the item with sales, stock and status (0 running, -1 not started, 1 ended). */
	private static JSONObject groupon(Store store, JSONObject deal, Object price, int status) {
		JSONObject row = item(store, deal.getString("productid"), price);
		row.putAll(obj("salecount", deal.get("salecount"), "inventory", deal.get("inventory"), "grouponstatus", status));
		return row;
	}

	private static List<JSONObject> activityItems(Store store, JSONObject activity) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.objects(activity.getJSONArray("products"))) {
			JSONObject row = item(store, p.getString("pkid"), p.get("price"));
			row.put("spid", row.remove("productid"));
			rows.add(row);
		}
		return rows;
	}

	/** The hall: banners and the activities, six goods each. */
	static JSONObject grouponIndex(Request r) {
		List<JSONObject> activities = new ArrayList<JSONObject>();
		for (JSONObject a : Store.objects(r.store().list("grouponActivities"))) {
			List<JSONObject> items = activityItems(r.store(), a);
			activities.add(obj("activity_id", a.getString("activity_id"), "activity_name", a.getString("activity_name"),
					"productList", items.subList(0, Math.min(6, items.size()))));
		}
		return ok(obj("activityList", page(r, activities), "bannerList", banners(r, "groupon")));
	}

	static JSONObject activityProducts(Request r) {
		JSONObject a = r.store().find("grouponActivities", "activity_id", r.params().getString("activityId"));
		return a == null ? fail(406, "活动不存在") : ok(obj("bktj", page(r, activityItems(r.store(), a))));
	}

	private static JSONArray banners(Request r, String place) {
		JSONArray list = new JSONArray();
		for (JSONObject b : Store.objects(r.store().list("banners"))) {
			if (place.equals(b.getString("place"))) {
				list.add(obj("wjlj", b.getString("wjlj")));
			}
		}
		return list;
	}

	private static long secondsTo(LocalDateTime time) {
		return ChronoUnit.SECONDS.between(LocalDateTime.now(), time);
	}

	/** Flash sale: today's slots (each until the next one starts, the last until midnight), the goods of timeId's slot (else the current one). */
	static JSONObject flashSale(Request r) {
		JSONArray slots = r.store().list("flashSales");
		JSONArray timeList = new JSONArray();
		int index = 0;
		int selected = -1;
		for (int i = 0; i < slots.size(); i++) {
			JSONObject slot = slots.getJSONObject(i);
			LocalDateTime start = LocalDate.now().atTime(LocalTime.parse(slot.getString("timestart")));
			LocalDateTime end = i + 1 < slots.size()
					? LocalDate.now().atTime(LocalTime.parse(slots.getJSONObject(i + 1).getString("timestart")))
					: LocalDate.now().plusDays(1).atStartOfDay();
			index = secondsTo(start) <= 0 ? i : index;
			selected = slot.getString("timeid").equals(r.params().getString("timeId")) ? i : selected;
			timeList.add(obj("timeid", slot.getString("timeid"), "timestart", slot.getString("timestart"),
					"timesec", secondsTo(end), "timestartsec", secondsTo(start)));
		}
		selected = selected < 0 ? index : selected;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject deal : Store.objects(slots.getJSONObject(selected).getJSONArray("goods"))) {
			rows.add(groupon(r.store(), deal, deal.get("price"), Integer.compare(index, selected)));
		}
		return ok(obj("index", index, "timeList", timeList, "grouponList", page(r, rows)));
	}

	/** Daily group buy: time left today; sold-out deals count as ended. */
	static JSONObject daily(Request r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject deal : Store.objects(r.store().list("dailyGroupons"))) {
			rows.add(groupon(r.store(), deal, deal.get("price"), deal.getIntValue("salecount") < deal.getIntValue("inventory") ? 0 : 1));
		}
		return ok(obj("timeList", new JSONArray(List.of(obj("timesec", secondsTo(LocalDate.now().plusDays(1).atStartOfDay())))),
				"grouponList", page(r, rows)));
	}

	// ---- crowd funding: proposals (state review), voting (vote), approved groupons (groupon, with times)

	private static List<JSONObject> crowdFunds(Request r, String state) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(r.store().list("crowdFunds"))) {
			if (state.equals(c.getString("state"))) {
				rows.add(c);
			}
		}
		rows.sort(Comparator.comparing((JSONObject c) -> c.getString("createtime")).reversed());
		return rows;
	}

	/** params grouponStatus: 0 running, -1 not started. */
	static JSONObject crowdGroupons(Request r) {
		String now = Store.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : crowdFunds(r, "groupon")) {
			int status = now.compareTo(c.getString("timestart")) < 0 ? -1 : now.compareTo(c.getString("timeend")) < 0 ? 0 : 1;
			if (status == r.params().getIntValue("grouponStatus")) {
				JSONObject row = groupon(r.store(), c, c.getBigDecimal("discountrate"), status);
				row.put("timesec", secondsTo(LocalDateTime.parse(c.getString("timeend").replace(' ', 'T'))));
				row.put("timestart", c.getString("timestart").substring(0, 16));
				rows.add(row);
			}
		}
		return ok(obj("grouponList", page(r, rows)));
	}

	/** Proposals being voted on; ifvote 1 when the logged-in user supports it. */
	static JSONObject crowdVotes(Request r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : crowdFunds(r, "vote")) {
			JSONObject row = item(r.store(), c.getString("productid"), null);
			row.putAll(obj("crowdid", c.getString("crowdid"), "discountrate", c.getString("discountrate"),
					"praisecount", c.getJSONArray("votes").size(), "ifvote", Store.has(c, "votes", r.uid()) ? 1 : 0));
			rows.add(row);
		}
		return ok(obj("grouponZCList", page(r, rows)));
	}

	/** params crowdId, voteUserId: supports the proposal, or withdraws the support already given. */
	static JSONObject vote(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject c = r.store().find("crowdFunds", "crowdid", r.params().getString("crowdId"));
		if (c == null || !"vote".equals(c.getString("state"))) {
			return fail(406, "该众筹不在投票中");
		}
		JSONArray votes = c.getJSONArray("votes");
		if (!votes.remove(me.getString("merchantId"))) {
			votes.add(me.getString("merchantId"));
		}
		return ok(obj("praisecount", votes.size()));
	}

	/** params discountRate ("8.50"), merchantId, productId: a proposal, waiting for review. */
	static JSONObject addCrowdFund(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject g = r.store().goods(r.params().getString("productId"));
		if (g == null) {
			return fail(406, "商品不存在");
		}
		BigDecimal rate = new BigDecimal(r.params().getString("discountRate"));
		if (rate.signum() <= 0 || rate.compareTo(BigDecimal.TEN) >= 0) {
			return fail(406, "请填写0~10的优惠折扣");
		}
		JSONArray list = r.store().list("crowdFunds");
		String id = Store.nextId(list, "crowdid", 1);
		list.add(obj("crowdid", id, "productid", g.getString("pkid"), "merchantid", g.getString("merchantid"),
				"userid", me.getString("merchantId"), "discountrate", rate.setScale(2).toPlainString(), "state", "review",
				"createtime", Store.now(), "votes", new JSONArray()));
		return ok(obj("crowdid", id));
	}

	// ---- swapping: activities, items, comments

	/** Activities (of params typeId), latest first, with the count of items taken in. */
	private static List<JSONObject> swapActivities(Request r) {
		String type = r.params().getString("typeId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : Store.objects(r.store().list("replacementActivities"))) {
			if (type == null || type.equals(a.getString("typeid"))) {
				JSONObject row = a.clone();
				row.put("incount", items(r, "activityId", a.getString("id")).size());
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JSONObject a) -> a.getString("activitytime")).reversed());
		return rows;
	}

	static JSONObject swapIndex(Request r) {
		JSONArray types = new JSONArray();
		for (JSONObject t : Store.objects(r.store().list("replacementTypes"))) {
			types.add(obj("id", t.getString("id"), "name", t.getString("name")));
		}
		return ok(obj("bannerList", banners(r, "replacement"), "typeList", types, "replaceList", page(r, swapActivities(r))));
	}

	/** Items whose key (activityId or userid) is value, newest first, as the app reads them (imgurl a JSON text). */
	private static List<JSONObject> items(Request r, String key, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject item : Store.objects(r.store().list("replacementItems"))) {
			if (item.getString(key).equals(value)) {
				JSONObject row = item.clone();
				row.put("imgurl", item.getJSONArray("imgurl").toJSONString());
				row.put("activityname", r.store().find("replacementActivities", "id", item.getString("activityId")).getString("title"));
				rows.add(row);
			}
		}
		rows.sort(NEWEST);
		return rows;
	}

	/** params activityId, or userId for that user's own items. */
	static JSONObject swapItems(Request r) {
		String activity = r.params().getString("activityId");
		return ok(page(r, activity != null ? items(r, "activityId", activity) : items(r, "userid", r.params().getString("userId"))));
	}

	/** params activityId, name, type, description, imgUrls (base64 photos), buyTime, newness, requirements. */
	static JSONObject saveSwapItem(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject p = r.params();
		if (r.store().find("replacementActivities", "id", p.getString("activityId")) == null) {
			return fail(406, "活动不存在");
		}
		JSONArray list = r.store().list("replacementItems");
		String id = Store.nextId(list, "id", 1);
		JSONArray photos = new JSONArray();
		for (int i = 0; i < p.getJSONArray("imgUrls").size(); i++) {
			photos.add("upload/replacement/item-" + id + "-" + (i + 1) + ".jpg");
		}
		list.add(obj("id", id, "activityId", p.getString("activityId"), "userid", me.getString("merchantId"),
				"username", p.getString("userName"), "name", p.getString("name"), "type", p.getString("type"),
				"description", p.getString("description"), "imgurl", photos, "buytime", p.getString("buyTime"),
				"newness", p.getString("newness"), "requirements", p.getString("requirements"), "createtime", Store.now()));
		return ok(obj("id", id));
	}

	/** params id: deletes one of the user's own items, with its comments. */
	static JSONObject deleteSwapItem(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject item = r.store().find("replacementItems", "id", r.params().getString("id"));
		if (item == null) {
			return fail(406, "物品不存在");
		}
		if (!me.getString("merchantId").equals(item.getString("userid"))) {
			return fail(406, "只能删除自己的置换物品");
		}
		r.store().list("replacementItems").remove(item);
		r.store().list("replacementComments").removeIf(c -> item.getString("id").equals(((JSONObject) c).getString("itemId")));
		return ok("");
	}

	/** params itemId: its comments, newest first, with the names of writer and replied user. */
	static JSONObject comments(Request r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(r.store().list("replacementComments"))) {
			if (c.getString("itemId").equals(r.params().getString("itemId"))) {
				JSONObject writer = r.store().member(c.getString("userid"));
				JSONObject replied = r.store().member(c.getString("replyUserId"));
				rows.add(obj("id", c.getString("id"), "userid", c.getString("userid"), "nickname", writer.getString("nickname"),
						"headimgurl", writer.getString("headimgurl"), "replyuserid", c.getString("replyUserId"),
						"replynickname", replied == null ? "" : replied.getString("nickname"),
						"content", c.getString("content"), "createtime", c.getString("createtime")));
			}
		}
		rows.sort(NEWEST);
		return ok(page(r, rows));
	}

	/** params itemId, content, replyUserId (null for a plain comment). */
	static JSONObject saveComment(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		String itemId = r.params().getString("itemId");
		if (r.store().find("replacementItems", "id", itemId) == null) {
			return fail(406, "物品不存在");
		}
		JSONArray list = r.store().list("replacementComments");
		String replyTo = r.params().getString("replyUserId");
		list.add(obj("id", Store.nextId(list, "id", 1), "itemId", itemId, "userid", me.getString("merchantId"),
				"content", r.params().getString("content"), "replyUserId", replyTo == null ? "" : replyTo, "createtime", Store.now()));
		return ok("");
	}
}
