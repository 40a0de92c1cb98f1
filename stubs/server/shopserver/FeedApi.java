package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: the feed and distributors: distributors, recommendations and comments, distributor centre.
 * Distributors are accounts of merchanttype 2; a lower distributor's account names its upper one in "superior";
 * a distributor's goods are the goods it collects (favorites); "commissions" [{merchant_id, commission, paydate}]
 * are what each distributor earned, one per sale through it.
 */
public final class FeedApi {

	/** Most goods one recommendation may carry. */
	private static final int MAX_GOODS = 9;

	private FeedApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/hotspotMore.shtml", FeedApi::distributors);
		server.on("/shop/customer/app/distributorInfo.shtml", FeedApi::distributorInfo);
		server.on("/shop/customer/app/distributorProduct.shtml", FeedApi::distributorProduct);
		server.on("/shop/customer/app/distributorRecommend.shtml", FeedApi::distributorRecommend);
		server.on("/shop/customer/distribution.shtml", FeedApi::join);
		server.on("/shop/customer/app/hotspotDetail.shtml", FeedApi::detail);
		server.on("/shop/customer/comment/app/saveComment.shtml", FeedApi::saveComment);
		server.on("/shop/customer/app/myDiscributorTj.shtml", FeedApi::commissions);
		server.on("/shop/customer/app/lowerDiscributor.shtml", FeedApi::lowerDistributors);
		server.on("/shop/customer/app/myRecommend.shtml", FeedApi::myRecommend);
		server.on("/shop/customer/app/myGoods.shtml", FeedApi::myGoods);
		server.on("/shop/customer/app/saveRecommend.shtml", FeedApi::saveRecommend);
	}

	/** The items of page pageId (from 1) of the request's pageSize. */
	private static <T> List<T> page(List<T> all, Request r) {
		return Store.page(all, r.params().getIntValue("pageId"), HomeApi.pageSize(r));
	}

	static List<JSONObject> distributorList(Store store) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : Store.objects(store.list("accounts"))) {
			if (a.getIntValue("merchanttype") == 2) {
				list.add(a);
			}
		}
		return list;
	}

	private static JSONObject distributorRow(Store store, JSONObject a) {
		return obj("merchant_id", a.getString("merchantId"), "headimgurl", a.getString("headimgurl"),
				"nickname", a.getString("nickname"), "create_date", a.getString("create_date"),
				"gz_num", HomeApi.fans(store, a.getString("merchantId")), "shop_summary", HomeApi.text(a, "shop_summary"));
	}

	/** params {order New|Hot, pageSize, pageId}: distributors newest first or by most fans. */
	static JSONObject distributors(Request r) {
		Store store = r.store();
		List<JSONObject> list = distributorList(store);
		if ("Hot".equals(r.params().getString("order"))) {
			list.sort(Comparator.comparing((JSONObject a) -> HomeApi.fans(store, a.getString("merchantId"))).reversed());
		} else {
			list.sort(Comparator.comparing((JSONObject a) -> a.getString("create_date")).reversed());
		}
		JSONArray rows = new JSONArray();
		for (JSONObject a : page(list, r)) {
			rows.add(distributorRow(store, a));
		}
		return ok(obj("merchantList", rows));
	}

	private static JSONObject distributor(Request r) {
		JSONObject m = r.store().find("accounts", "merchantId", r.params().getString("merchantId"));
		return m != null && m.getIntValue("merchanttype") == 2 ? m : null;
	}

	/** A distributor's goods (the goods it collects), one page. */
	private static JSONArray products(Request r, JSONObject m) {
		List<Object> ids = new ArrayList<Object>(Store.array(m, "favorites"));
		JSONArray list = new JSONArray();
		for (Object id : page(ids, r)) {
			JSONObject g = r.store().goods(String.valueOf(id));
			if (g != null) {
				list.add(obj("pkid", g.getString("pkid"), "customproname", g.getString("customproname"),
						"defaultpicurl", g.getString("defaultpicurl"), "price", g.get("price"), "retailprice", g.get("retailprice")));
			}
		}
		return list;
	}

	/** The posts of author (of everyone when null), newest first, one page, as the viewer sees them. */
	static JSONArray recommends(Request r, String author) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : Store.objects(r.store().list("recommends"))) {
			if (author == null || author.equals(p.getString("merchant_id"))) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((JSONObject p) -> p.getString("re_time")).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject p : page(list, r)) {
			rows.add(HomeApi.post(r.store(), HomeApi.viewer(r), p));
		}
		return rows;
	}

	/** params {userId, merchantId}: a distributor's figures, first goods and first recommendations. */
	static JSONObject distributorInfo(Request r) {
		JSONObject m = distributor(r);
		if (m == null) {
			return fail(406, "分销商不存在");
		}
		Store store = r.store();
		String id = m.getString("merchantId");
		JSONObject merchant = obj("merchant_id", id, "nickname", m.getString("nickname"),
				"headimgurl", m.getString("headimgurl"), "background", m.getString("background"),
				"shop_summary", HomeApi.text(m, "shop_summary"), "salecount", earnings(store, id).size(),
				"fans", HomeApi.fans(store, id), "ifgz", HomeApi.follows(store, HomeApi.viewer(r), id));
		return ok(obj("merchant", merchant, "merchanttype", m.getIntValue("merchanttype"),
				"productList", products(r, m), "recommendList", recommends(r, id)));
	}

	/** params {userId, merchantId, pageId, pageSize}: more of a distributor's goods. */
	static JSONObject distributorProduct(Request r) {
		JSONObject m = distributor(r);
		return m == null ? fail(406, "分销商不存在") : ok(obj("productList", products(r, m)));
	}

	/** params {userId, merchantId, pageId, pageSize}: more of a distributor's recommendations. */
	static JSONObject distributorRecommend(Request r) {
		JSONObject m = distributor(r);
		return m == null ? fail(406, "分销商不存在") : ok(obj("recommendList", recommends(r, m.getString("merchantId"))));
	}

	/** Form field merchantId: the user becomes a lower distributor of that distributor. */
	static JSONObject join(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject upper = r.store().find("accounts", "merchantId", r.form("merchantId"));
		if (upper == null || upper.getIntValue("merchanttype") != 2) {
			return fail(406, "分销商不存在");
		}
		if (me.getIntValue("merchanttype") != 0) {
			return fail(406, "您已经是分销商了");
		}
		me.put("merchanttype", 2);
		me.put("superior", upper.getString("merchantId"));
		return ok(obj("merchanttype", 2, "superior", upper.getString("merchantId")));
	}

	private static JSONObject post(Request r) {
		return r.store().find("recommends", "re_id", r.params().getString("productId"));
	}

	/** params {userId, page, pageSize, productId (re_id), pageId}: a post and a page of its comments, newest first, each with its replies. */
	static JSONObject detail(Request r) {
		JSONObject p = post(r);
		if (p == null) {
			return fail(406, "动态不存在");
		}
		Store store = r.store();
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(Store.array(p, "comments"))) {
			if (!HomeApi.text(c, "parentId").isEmpty()) {
				replies.add(c);
			}
		}
		replies.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")));
		JSONArray commentList = new JSONArray();
		for (JSONObject c : page(HomeApi.topComments(p), r)) {
			JSONArray replyList = new JSONArray();
			for (JSONObject reply : replies) {
				if (c.getString("comment_id").equals(reply.getString("parentId"))) {
					replyList.add(obj("merchant_id", reply.getString("merchant_id"), "nickname", nickname(store, reply.getString("merchant_id")),
							"replyname", nickname(store, reply.getString("replyUser")), "content", reply.getString("content")));
				}
			}
			JSONObject writer = store.member(c.getString("merchant_id"));
			commentList.add(obj("comment_id", c.getString("comment_id"), "merchant_id", c.getString("merchant_id"),
					"headimgurl", HomeApi.text(writer, "headimgurl"), "nickname", HomeApi.text(writer, "nickname"),
					"create_time", c.getString("create_time"), "content", c.getString("content"), "replyList", replyList));
		}
		return ok(obj("recommend", HomeApi.post(store, HomeApi.viewer(r), p), "commentList", commentList));
	}

	private static String nickname(Store store, String id) {
		return HomeApi.text(store.member(id), "nickname");
	}

	/** params {content, merchantId, productId (re_id), commentType, personType, parentId ("" or a comment_id), replyUser}: comment on a post or reply in a comment's thread. */
	static JSONObject saveComment(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		JSONObject p = post(r);
		if (p == null) {
			return fail(406, "动态不存在");
		}
		String content = r.params().getString("content");
		if (content == null || content.isEmpty()) {
			return fail(406, "请输入评论内容");
		}
		JSONArray comments = Store.array(p, "comments");
		String parentId = HomeApi.text(r.params(), "parentId");
		String replyUser = HomeApi.text(r.params(), "replyUser");
		if (!parentId.isEmpty()) {
			JSONObject parent = null;
			for (JSONObject c : Store.objects(comments)) {
				if (parentId.equals(c.getString("comment_id")) && HomeApi.text(c, "parentId").isEmpty()) {
					parent = c;
				}
			}
			if (parent == null || r.store().member(replyUser) == null) {
				return fail(406, "评论不存在");
			}
		}
		int id = 9000;
		for (JSONObject post : Store.objects(r.store().list("recommends"))) {
			for (JSONObject c : Store.objects(Store.array(post, "comments"))) {
				id = Math.max(id, c.getIntValue("comment_id"));
			}
		}
		JSONObject comment = obj("comment_id", String.valueOf(id + 1), "merchant_id", r.uid(), "content", content,
				"create_time", Store.now(), "parentId", parentId, "replyUser", parentId.isEmpty() ? "" : replyUser);
		comments.add(comment);
		return ok(comment);
	}

	private static List<JSONObject> earnings(Store store, String id) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : Store.objects(store.list("commissions"))) {
			if (id.equals(c.getString("merchant_id"))) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparing((JSONObject c) -> c.getString("paydate")).reversed());
		return list;
	}

	/** The user's commissions, newest first, and their total. */
	static JSONObject commissions(Request r) {
		if (r.member() == null) {
			return fail(406, "请先登录");
		}
		BigDecimal total = BigDecimal.ZERO;
		JSONArray tjList = new JSONArray();
		for (JSONObject c : earnings(r.store(), r.uid())) {
			total = total.add(c.getBigDecimal("commission"));
			tjList.add(obj("commission", c.get("commission"), "paydate", c.getString("paydate")));
		}
		return ok(obj("total", total, "tjList", tjList));
	}

	/** params {userId, pageSize, pageId}: the distributors who joined under userId, newest first. */
	static JSONObject lowerDistributors(Request r) {
		Store store = r.store();
		String upper = HomeApi.viewer(r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : distributorList(store)) {
			if (upper.equals(a.getString("superior"))) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing((JSONObject a) -> a.getString("create_date")).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject a : page(list, r)) {
			rows.add(distributorRow(store, a));
		}
		return ok(obj("merchantList", rows));
	}

	/** params {pageSize, pageId}: the user's own recommendations, newest first. */
	static JSONObject myRecommend(Request r) {
		return r.member() == null ? fail(406, "请先登录") : ok(obj("recommendList", recommends(r, r.uid())));
	}

	/** params {pageSize, pageId}: a page of the goods the user collects, as the picker's first page (favorite.shtml) lists them. */
	static JSONObject myGoods(Request r) {
		JSONObject reply = BrowseApi.favorites(r);
		if (reply.getBooleanValue("success")) {
			reply.put("data", obj("goodsList", reply.get("data")));
		}
		return reply;
	}

	/** params {productId "id,id", reContent}: a distributor publishes a recommendation of up to nine goods. */
	static JSONObject saveRecommend(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		if (me.getIntValue("merchanttype") != 2) {
			return fail(406, "请先成为分销商");
		}
		String content = r.params().getString("reContent");
		if (content == null || content.isEmpty()) {
			return fail(406, "请填写推荐理由！");
		}
		JSONArray products = new JSONArray();
		for (String id : HomeApi.text(r.params(), "productId").split(",")) {
			if (!id.isEmpty() && r.store().goods(id) == null) {
				return fail(406, "商品不存在");
			}
			if (!id.isEmpty() && !products.contains(id)) {
				products.add(id);
			}
		}
		if (products.size() > MAX_GOODS) {
			return fail(406, "最多只能选择9个商品");
		}
		int id = 500;
		for (JSONObject p : Store.objects(r.store().list("recommends"))) {
			id = Math.max(id, p.getIntValue("re_id"));
		}
		JSONObject post = obj("re_id", String.valueOf(id + 1), "merchant_id", r.uid(), "re_time", Store.now(),
				"re_content", content, "products", products, "likes", new JSONArray(), "comments", new JSONArray());
		r.store().list("recommends").add(post);
		return ok(obj("re_id", post.getString("re_id")));
	}
}
