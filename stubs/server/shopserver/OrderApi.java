package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static shopserver.BuyApi.blank;
import static shopserver.BuyApi.login;
import static shopserver.BuyApi.mine;
import static shopserver.BuyApi.own;
import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;
import static shopserver.Store.nextId;

/**
 * Stand-in for the shop server: after the purchase: my orders, order detail, receipt, reviews, returns and refunds.
 *
 * State (top-level lists of the store):
 * - "orders" in BuyApi's format; orderstate 0 unpaid, 1 paid, 2 shipped, 3 received, 4 returned, 5 refunded, 9 closed.
 *   A merchant moves an order on (paid, shipped) in the data. commentstate/dcommentstate: 0/0 not reviewed,
 *   1/1 reviewed (a follow-up may come), 1/2 followed up.
 * - "reviews" in BrowseApi's format, plus orderdetailid, approachType (1 good, 2 fair, 3 poor) and personType.
 * - "refunds" {pkid, uid, orderid, orderdetailid, refundtype (1 return and refund, 0 refund only), rebackstate (0 under
 *   review, 1 send the goods back, 2 awaiting the goods, 3 refunded, 9 closed), refundamount, causeId,
 *   refundinstructions (the reason), rebackcause (the description), rebackdate, credentials [image paths]}.
 * - Uploaded photos go to MyApi's "pictures" {path: base64}.
 */
public final class OrderApi {

	private OrderApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/order.shtml", login(OrderApi::orders));
		server.on("/shop/customer/app/order/confirm_receipt.shtml", login(OrderApi::confirmReceipt));
		server.on("/shop/customer/app/order/delete.shtml", login(OrderApi::cancel));
		server.on("/shop/customer/comment/app/saveComments.shtml", login(OrderApi::review));
		server.on("/shop/customer/app/returnProduct.shtml", login(OrderApi::applyRefund));
		server.on("/shop/customer/app/refund_list.shtml", login(OrderApi::refunds));
		server.on("/shop/customer/app/refund/detail.shtml", login(OrderApi::refund));
		server.on("/shop/customer/app/refund_closed.shtml", login(OrderApi::closeRefund));
	}

	/** params {orderstate}: the user's orders in that state (-1 all), newest first. */
	static JSONObject orders(Request r) {
		int state = r.params().getIntValue("orderstate");
		List<JSONObject> list = mine(r, "orders");
		list.removeIf(o -> state != -1 && o.getIntValue("orderstate") != state);
		list.sort(Comparator.comparing((JSONObject o) -> o.getString("orderdate")).thenComparing(o -> o.getString("orderid")).reversed());
		return ok(new JSONArray(new ArrayList<Object>(list)));
	}

	/** params {orderId}: a shipped order is received. */
	static JSONObject confirmReceipt(Request r) {
		return move(r, 2, 3, "订单未发货，不能确认收货");
	}

	/** params {orderId}: an unpaid order is cancelled (closed). */
	static JSONObject cancel(Request r) {
		return move(r, 0, 9, "订单已支付，不能取消");
	}

	private static JSONObject move(Request r, int from, int to, String refused) {
		JSONObject order = own(r, "orders", "orderid", r.params().getString("orderId"));
		if (order == null) {
			return fail(406, "订单不存在");
		}
		if (order.getIntValue("orderstate") != from) {
			return fail(406, refused);
		}
		order.put("orderstate", to);
		return ok("");
	}

	/**
	 * params: a JSON array, one review per order line {orderId (the orderdetailid), merchantId, content, productId,
	 * commentType, personType, approachType, qaScore, serviceScore, fhScore, imgBase64 "b64,b64"}. The first review
	 * of a received order, or its one follow-up.
	 */
	static JSONObject review(Request r) {
		JSONArray list = JSON.parseArray(r.form("params"));
		JSONObject order = null;
		List<String[]> lines = new ArrayList<String[]>();
		for (JSONObject item : Store.objects(list)) {
			JSONObject[] ol = line(r, item.getString("orderId"));
			if (ol == null || order != null && order != ol[0]) {
				return fail(406, "订单不存在");
			}
			order = ol[0];
			if (order.getIntValue("orderstate") != 3) {
				return fail(406, "确认收货后才能评价");
			}
			if (blank(item.getString("content"))) {
				return fail(406, "请填写评价内容");
			}
			for (String key : new String[] {"qaScore", "serviceScore", "fhScore"}) {
				if (item.getDoubleValue(key) < 1) {
					return fail(406, "请给商品打分");
				}
			}
			String[] photos = blank(item.getString("imgBase64")) ? new String[0] : item.getString("imgBase64").split(",");
			for (String photo : photos) {
				try {
					if (ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(photo))) == null) {
						return fail(406, "图片格式错误");
					}
				} catch (IllegalArgumentException | IOException e) {
					return fail(406, "图片格式错误");
				}
			}
			lines.add(photos);
		}
		if (order == null) {
			return fail(406, "订单不存在");
		}
		boolean first = order.getIntValue("commentstate") == 0 && order.getIntValue("dcommentstate") == 0;
		if (!first && !(order.getIntValue("commentstate") != 0 && order.getIntValue("dcommentstate") == 1)) {
			return fail(406, "该订单已评价");
		}
		JSONArray reviews = r.store().list("reviews");
		for (int i = 0; i < list.size(); i++) {
			JSONObject item = list.getJSONObject(i);
			JSONObject review = first ? obj("id", nextId(reviews, "id", 1), "pkid", item.getString("productId"), "merchantId", r.uid(),
					"orderdetailid", item.getString("orderId")) : r.store().find("reviews", "orderdetailid", item.getString("orderId"));
			if (review == null) {
				return fail(406, "原评价不存在");
			}
			String prefix = first ? "" : "zj";
			String paths = "";
			for (int j = 0; j < lines.get(i).length; j++) {
				String path = "upload/review/" + review.getString("id") + prefix + "-" + (j + 1) + ".jpg";
				MyApi.pictures(r.store()).put(path, lines.get(i)[j]);
				paths += (j == 0 ? "" : ",") + path;
			}
			review.put(prefix + "content", item.getString("content"));
			review.put(first ? "create_time" : "zjcreatetime", Store.now());
			review.put(prefix + "img_url", paths);
			if (first) {
				review.put("qaScore", item.getString("qaScore"));
				review.put("serviceScore", item.getString("serviceScore"));
				review.put("fhScore", item.getString("fhScore"));
				review.put("approachType", item.getIntValue("approachType"));
				review.put("personType", item.getIntValue("personType"));
				reviews.add(review);
			}
		}
		order.put("commentstate", 1);
		order.put("dcommentstate", first ? 1 : 2);
		return ok("");
	}

	/**
	 * params {orderDetailId, refundamount, causeId, cause (description), refundInstructions (reason), credentials
	 * [base64 photos], refundType "1" return and refund / "2" refund only}: one open request per paid order line.
	 */
	static JSONObject applyRefund(Request r) {
		JSONObject p = r.params();
		JSONObject[] ol = line(r, p.getString("orderDetailId"));
		if (ol == null) {
			return fail(406, "订单不存在");
		}
		int state = ol[0].getIntValue("orderstate");
		if (state < 1 || state > 3) {
			return fail(406, "该订单不能申请售后");
		}
		for (JSONObject f : mine(r, "refunds")) {
			if (f.getString("orderdetailid").equals(ol[1].getString("orderdetailid")) && f.getIntValue("rebackstate") != 9) {
				return fail(406, "该商品已申请售后");
			}
		}
		if (blank(p.getString("refundInstructions")) || blank(p.getString("cause"))) {
			return fail(406, "请填写退款原因和说明");
		}
		JSONArray refunds = r.store().list("refunds");
		String id = nextId(refunds, "pkid", 1);
		JSONArray paths = new JSONArray();
		for (Object photo : Store.array(p, "credentials")) {
			String path = "upload/refund/" + id + "-" + (paths.size() + 1) + ".jpg";
			MyApi.pictures(r.store()).put(path, photo);
			paths.add(path);
		}
		refunds.add(obj("pkid", id, "uid", r.uid(), "orderid", ol[0].getString("orderid"), "orderdetailid", ol[1].getString("orderdetailid"),
				"refundtype", "1".equals(p.getString("refundType")) ? 1 : 0, "rebackstate", 0, "refundamount", p.getBigDecimal("refundamount"),
				"causeId", p.getIntValue("causeId"), "refundinstructions", p.getString("refundInstructions"), "rebackcause", p.getString("cause"),
				"rebackdate", Store.now(), "credentials", paths));
		return ok(id);
	}

	/** The user's refund requests, newest first, with their order line. */
	static JSONObject refunds(Request r) {
		JSONArray rows = new JSONArray();
		List<JSONObject> list = mine(r, "refunds");
		list.sort(Comparator.comparing((JSONObject f) -> f.getString("rebackdate")).reversed());
		for (JSONObject f : list) {
			JSONObject[] ol = line(r, f.getString("orderdetailid"));
			rows.add(obj("pkid", f.getString("pkid"), "receivemername", ol[0].getString("shopname"), "defaultpicurl", ol[1].getString("defaultpicurl"),
					"price", ol[1].get("price"), "customproname", ol[1].getString("customproname"), "rebackcount", ol[1].getString("count"),
					"totalmoney", f.get("refundamount"), "productattrs", ol[1].getString("productattrs"), "refundtype", f.getIntValue("refundtype"),
					"rebackstate", f.getIntValue("rebackstate")));
		}
		return ok(rows);
	}

	/** params {id}: one refund request of the user; credentials as JSON text. */
	static JSONObject refund(Request r) {
		JSONObject f = own(r, "refunds", "pkid", r.params().getString("id"));
		if (f == null) {
			return fail(406, "退款申请不存在");
		}
		JSONObject data = f.clone();
		data.put("credentials", f.getJSONArray("credentials").toJSONString());
		return ok(data);
	}

	/** params {id}: the buyer withdraws a request the merchant has not refunded yet. */
	static JSONObject closeRefund(Request r) {
		JSONObject f = own(r, "refunds", "pkid", r.params().getString("id"));
		if (f == null) {
			return fail(406, "退款申请不存在");
		}
		if (f.getIntValue("rebackstate") > 2) {
			return fail(406, f.getIntValue("rebackstate") == 9 ? "退款申请已关闭" : "退款已完成");
		}
		f.put("rebackstate", 9);
		return ok("");
	}

	/** {order, line} of the user's order line orderdetailid, or null. */
	private static JSONObject[] line(Request r, String orderdetailid) {
		for (JSONObject order : mine(r, "orders")) {
			for (JSONObject line : Store.objects(Store.array(order, "orderdetail"))) {
				if (line.getString("orderdetailid").equals(orderdetailid)) {
					return new JSONObject[] {order, line};
				}
			}
		}
		return null;
	}
}
