package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static shopserver.Reply.fail;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: the merchant side: the store's sales orders.
 * Reads "orders" in BuyApi's format; a shop's sales are the orders whose supplierid is its merchantId.
 */
public final class StoreApi {

	private StoreApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/order/app/sales.shtml", StoreApi::sales);
	}

	/** params {pageId, pageSize}: one page of the logged-in shop's orders, newest first. */
	static JSONObject sales(Request r) {
		if (r.member() == null) {
			return fail(406, "请先登录");
		}
		List<JSONObject> list = Store.objects(r.store().list("orders"));
		list.removeIf(o -> !r.uid().equals(o.getString("supplierid")));
		list.sort(Comparator.comparing((JSONObject o) -> o.getString("orderdate")).thenComparing(o -> o.getString("orderid")).reversed());
		return ok(new JSONArray(new ArrayList<Object>(Store.page(list, r.params().getIntValue("pageId"), r.params().getIntValue("pageSize")))));
	}
}
