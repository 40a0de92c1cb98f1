package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;
import static shopserver.Store.nextId;

/**
 * Stand-in for the shop server: buying: cart, orders placed from the cart, addresses, coupons and points at checkout, payment.
 *
 * State kept here (top-level lists of the store; orders are read by OrderApi):
 * - "orders": one record per shop of a checkout, holding exactly the keys the order screens read (area3 J9-J13),
 *   so a record can be sent as it is (add only what the order screens need besides):
 *   {orderid:"<seq>", uid:<buyer merchantId>, orderdate:"yyyy-MM-dd HH:mm:ss", orderstate:int (0 unpaid on creation),
 *    commentstate:int 0, dcommentstate:int 0, ismentioning:int (1 = the shop's freight jsfs is 1, self pickup),
 *    mentioningcode:"<6 digits>" or "", totalmoney:decimal (goods sum, price*count), shipping:decimal (0 for pickup),
 *    fullcutmoney, useamoney (points), usebmoney (coupons): decimal strings, "" when none (the detail screen prints any non-empty one),
 *    ordermoney:decimal (to pay = totalmoney + shipping - fullcutmoney - useamoney - usebmoney),
 *    shipaddress:"province-city-county-address", receiver, receiverphone, shipday, receipttype ("0" company, "1" personal, "2" none),
 *    receipttitle, receiptcontent, remark, shopname, supplierid (shop merchantId), inventoryid:"",
 *    orderdetail:[{orderid, orderdetailid:"<orderid>-<n>", ownerproductid (goods pkid), productid (sku goods_id), defaultpicurl,
 *                  customproname, price:decimal, count:"<int>", productattrs:"[{\"ggxhzbName\":..,\"ggxhName\":..}]" (JSON text)}]}
 *   Ids: orderid = 1 + the largest numeric orderid so far (first 300001).
 * - "carts": cart lines {cartDetailId, cartId (= uid + "-" + shop merchantId), uid, supplierId, productId (sku goods_id), count:int, createDate}.
 * - "addresses": {id, uid, fullname, mobile, province, city, county, address, isDefault:int}.
 * - accounts[].balancea (points) and balanceb (coupons): decimals, lowered by what an order uses.
 * Read: goods skus (stock, price), shops freight {jsfs, yf} and mjszsb ("满X元包邮" frees the freight), "fullcuts" {merchantid, zje, jmje}.
 */
public final class BuyApi {

	private static final Pattern FREE_SHIPPING = Pattern.compile("满(\\d+(?:\\.\\d+)?)元包邮");
	private static final String[] ADDRESS_KEYS = {"fullname", "mobile", "province", "city", "county", "address"};

	private BuyApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/cart.shtml", login(BuyApi::cart));
		server.on("/shop/customer/app/cart/add.shtml", login(BuyApi::add));
		server.on("/shop/customer/app/cart/updateCount.shtml", login(BuyApi::updateCount));
		server.on("/shop/customer/app/cart/delete.shtml", login(BuyApi::delete));
		server.on("/shop/customer/app/checkout.shtml", login(BuyApi::checkout));
		server.on("/shop/customer/app/order/create.shtml", login(BuyApi::create));
		server.on("/shop/customer/app/address.shtml", login(BuyApi::addresses));
		server.on("/shop/customer/app/address/save.shtml", login(BuyApi::saveAddress));
		server.on("/shop/customer/app/address/setDefault.shtml", login(BuyApi::setDefault));
		server.on("/shop/customer/app/address/delete.shtml", login(BuyApi::deleteAddress));
		server.on("/shop/customer/app/wxPay.shtml", login(BuyApi::wxPay));
	}

	static Handler login(Handler handler) {
		return r -> r.member() == null ? fail(406, "请先登录") : handler.handle(r);
	}

	/** The user's cart, one row per shop in the order the goods were added. */
	static JSONObject cart(Request r) {
		JSONArray rows = new JSONArray();
		for (List<JSONObject> lines : byShop(mine(r, "carts")).values()) {
			JSONObject shop = r.store().member(lines.get(0).getString("supplierId"));
			JSONArray details = new JSONArray();
			for (JSONObject line : lines) {
				JSONObject[] gs = sku(r.store(), line.getString("productId"));
				BigDecimal price = money(gs[1].get("price"));
				details.add(obj("cartDetailId", line.getString("cartDetailId"), "cartId", line.getString("cartId"), "cartType", 0,
						"count", line.getIntValue("count"), "createDate", line.getString("createDate"),
						"customProName", gs[0].getString("customproname"), "defaultPicUrl", gs[0].getString("defaultpicurl"),
						"inventoryId", "", "ownerProductId", gs[0].getString("pkid"), "productAttrs", attrs(gs),
						"productId", line.getString("productId"), "scid", line.getString("cartDetailId"),
						"shopName", shop.getString("shopName"), "sumMoney", price.multiply(new BigDecimal(line.getIntValue("count"))),
						"supplierId", shop.getString("merchantId"), "unitPrice", price));
			}
			rows.add(obj("shopName", shop.getString("shopName"), "supplierId", shop.getString("merchantId"), "detailList", details));
		}
		return ok(rows);
	}

	/** params {productId: sku goods_id, num}: adds to the user's line of that sku, within its stock. */
	static JSONObject add(Request r) {
		String productId = r.params().getString("productId");
		int num = r.params().getIntValue("num");
		JSONObject[] gs = sku(r.store(), productId);
		if (gs == null || num < 1) {
			return fail(406, "商品不存在");
		}
		JSONObject line = null;
		for (JSONObject l : mine(r, "carts")) {
			if (l.getString("productId").equals(productId)) {
				line = l;
			}
		}
		int count = num + (line == null ? 0 : line.getIntValue("count"));
		if (count > gs[1].getIntValue("stock")) {
			return fail(406, "库存不足");
		}
		if (line == null) {
			String shop = gs[0].getString("merchantid");
			JSONArray carts = r.store().list("carts");
			line = obj("cartDetailId", nextId(carts, "cartDetailId", 1), "cartId", r.uid() + "-" + shop, "uid", r.uid(),
					"supplierId", shop, "productId", productId, "count", 0, "createDate", Store.now());
			carts.add(line);
		}
		line.put("count", count);
		return ok(line.getString("cartDetailId"));
	}

	/** params {id: cartDetailId, num}. */
	static JSONObject updateCount(Request r) {
		JSONObject line = own(r, "carts", "cartDetailId", r.params().getString("id"));
		int num = r.params().getIntValue("num");
		if (line == null) {
			return fail(406, "购物车中没有该商品");
		}
		if (num < 1 || num > sku(r.store(), line.getString("productId"))[1].getIntValue("stock")) {
			return fail(406, "库存不足");
		}
		line.put("count", num);
		return ok("");
	}

	/** params {cartId, cartDetailId}. */
	static JSONObject delete(Request r) {
		JSONObject line = own(r, "carts", "cartDetailId", r.params().getString("cartDetailId"));
		if (line == null || !line.getString("cartId").equals(r.params().getString("cartId"))) {
			return fail(406, "购物车中没有该商品");
		}
		r.store().list("carts").remove(line);
		return ok("");
	}

	/** params {items: "cartDetailId,..."}: the chosen lines by shop with freight and full-cut, the addresses and balances. */
	static JSONObject checkout(Request r) {
		List<JSONObject> lines = picked(r);
		if (lines.isEmpty()) {
			return fail(406, "请选择商品");
		}
		JSONArray scList = new JSONArray();
		for (List<JSONObject> shopLines : byShop(lines).values()) {
			JSONObject shop = r.store().member(shopLines.get(0).getString("supplierId"));
			String cartId = shopLines.get(0).getString("cartId");
			BigDecimal sum = BigDecimal.ZERO;
			JSONArray details = new JSONArray();
			for (JSONObject line : shopLines) {
				JSONObject[] gs = sku(r.store(), line.getString("productId"));
				BigDecimal price = money(gs[1].get("price"));
				sum = sum.add(price.multiply(new BigDecimal(line.getIntValue("count"))));
				details.add(obj("defaultPicUrl", gs[0].getString("defaultpicurl"), "customProName", gs[0].getString("customproname"),
						"unitPrice", price, "count", line.getIntValue("count"), "useAMoney", 0, "useBMoney", 0, "productAttrs", attrs(gs)));
			}
			JSONObject row = obj("shopName", shop.getString("shopName"), "totalMoney", sum, "sumUseAMoney", "0", "sumUseBMoney", "0",
					"shipping", shipping(shop, sum), "cartDetailId", cartId, "productId", shopLines.get(0).getString("productId"),
					"cartId", cartId, "detailList", details);
			BigDecimal[] cut = fullCut(r.store(), shop);
			if (cut != null) {
				row.put("fullCut", obj("mjmc", shop.getString("mjszsb"), "jmje", cut[1], "zje", cut[0]));
			}
			scList.add(row);
		}
		return ok(obj("addressList", new JSONArray(new ArrayList<Object>(mine(r, "addresses"))), "scList", scList,
				"balancea", money(r.member().get("balancea")), "balanceb", money(r.member().get("balanceb"))));
	}

	/**
	 * params {items, shipName, shipMobile, shipAddr, shipDay, receiptType, receiptTitle, receiptContent, remark,
	 * bonusAll {shopBonus_<cartId>: full-cut, bonus_<cartId>_useAMoney: points, bonus_<cartId>_useBMoney: coupons}}:
	 * one unpaid order per shop; the points and coupons are taken from the balances, the lines from the cart.
	 */
	static JSONObject create(Request r) {
		JSONObject p = r.params();
		if (blank(p.getString("shipName")) || blank(p.getString("shipMobile")) || blank(p.getString("shipAddr"))) {
			return fail(406, "请填写收货地址");
		}
		List<JSONObject> lines = picked(r);
		if (lines.isEmpty()) {
			return fail(406, "请选择商品");
		}
		JSONObject bonus = p.getJSONObject("bonusAll") == null ? new JSONObject() : p.getJSONObject("bonusAll");
		JSONObject me = r.member();
		BigDecimal usedA = BigDecimal.ZERO;
		BigDecimal usedB = BigDecimal.ZERO;
		JSONArray orders = new JSONArray();
		int next = Integer.parseInt(nextId(r.store().list("orders"), "orderid", 300001));
		for (List<JSONObject> shopLines : byShop(lines).values()) {
			JSONObject shop = r.store().member(shopLines.get(0).getString("supplierId"));
			String cartId = shopLines.get(0).getString("cartId");
			String orderid = String.valueOf(next++);
			BigDecimal sum = BigDecimal.ZERO;
			JSONArray details = new JSONArray();
			for (JSONObject line : shopLines) {
				JSONObject[] gs = sku(r.store(), line.getString("productId"));
				if (line.getIntValue("count") > gs[1].getIntValue("stock")) {
					return fail(406, gs[0].getString("customproname") + " 库存不足");
				}
				BigDecimal price = money(gs[1].get("price"));
				sum = sum.add(price.multiply(new BigDecimal(line.getIntValue("count"))));
				details.add(obj("orderid", orderid, "orderdetailid", orderid + "-" + (details.size() + 1), "ownerproductid", gs[0].getString("pkid"),
						"productid", line.getString("productId"), "defaultpicurl", gs[0].getString("defaultpicurl"),
						"customproname", gs[0].getString("customproname"), "price", price, "count", line.getString("count"), "productattrs", attrs(gs)));
			}
			BigDecimal[] cut = fullCut(r.store(), shop);
			BigDecimal fullcut = cut != null && bonus.containsKey("shopBonus_" + cartId) && sum.compareTo(cut[0]) > 0 ? cut[1] : BigDecimal.ZERO;
			BigDecimal a = money(bonus.get("bonus_" + cartId + "_useAMoney"));
			BigDecimal b = money(bonus.get("bonus_" + cartId + "_useBMoney"));
			BigDecimal shipping = shipping(shop, sum);
			BigDecimal pay = sum.add(shipping).subtract(fullcut).subtract(a).subtract(b);
			if (a.signum() < 0 || b.signum() < 0 || pay.signum() < 0) {
				return fail(406, "优惠金额有误");
			}
			usedA = usedA.add(a);
			usedB = usedB.add(b);
			boolean pickup = shop.getJSONObject("freight").getIntValue("jsfs") == 1;
			orders.add(obj("orderid", orderid, "uid", r.uid(), "orderdate", Store.now(), "orderstate", 0, "commentstate", 0, "dcommentstate", 0,
					"ismentioning", pickup ? 1 : 0, "mentioningcode", pickup ? String.format("%06d", Math.abs((orderid + r.uid()).hashCode()) % 1000000) : "",
					"totalmoney", sum, "shipping", shipping, "fullcutmoney", text(fullcut), "useamoney", text(a), "usebmoney", text(b), "ordermoney", pay,
					"shipaddress", p.getString("shipAddr"), "receiver", p.getString("shipName"), "receiverphone", p.getString("shipMobile"),
					"shipday", p.getString("shipDay"), "receipttype", p.getString("receiptType"), "receipttitle", p.getString("receiptTitle"),
					"receiptcontent", p.getString("receiptContent"), "remark", p.getString("remark"), "shopname", shop.getString("shopName"),
					"supplierid", shop.getString("merchantId"), "inventoryid", "", "orderdetail", details));
		}
		if (usedA.compareTo(money(me.get("balancea"))) > 0) {
			return fail(406, "积分不足");
		}
		if (usedB.compareTo(money(me.get("balanceb"))) > 0) {
			return fail(406, "折扣券不足");
		}
		me.put("balancea", money(me.get("balancea")).subtract(usedA));
		me.put("balanceb", money(me.get("balanceb")).subtract(usedB));
		r.store().list("orders").addAll(orders);
		r.store().list("carts").removeAll(lines);
		JSONArray ids = new JSONArray();
		for (JSONObject o : Store.objects(orders)) {
			ids.add(o.getString("orderid"));
		}
		return ok(ids);
	}

	static JSONObject addresses(Request r) {
		return ok(new JSONArray(new ArrayList<Object>(mine(r, "addresses"))));
	}

	/** params {fullname, mobile, province, city, county, address} and, when editing, {id, isDefault}; the first address is the default. */
	static JSONObject saveAddress(Request r) {
		JSONObject p = r.params();
		for (String key : ADDRESS_KEYS) {
			if (!key.equals("county") && blank(p.getString(key))) {
				return fail(406, "请填写完整的收货地址");
			}
		}
		JSONObject address;
		if (p.containsKey("id")) {
			address = own(r, "addresses", "id", p.getString("id"));
			if (address == null) {
				return fail(406, "地址不存在");
			}
		} else {
			JSONArray all = r.store().list("addresses");
			address = obj("id", nextId(all, "id", 1), "uid", r.uid(), "isDefault", mine(r, "addresses").isEmpty() ? 1 : 0);
			all.add(address);
		}
		for (String key : ADDRESS_KEYS) {
			address.put(key, p.getString(key) == null ? "" : p.getString(key));
		}
		return ok(address.getString("id"));
	}

	/** params {id}: that address becomes the only default of the user. */
	static JSONObject setDefault(Request r) {
		JSONObject address = own(r, "addresses", "id", r.params().getString("id"));
		if (address == null) {
			return fail(406, "地址不存在");
		}
		for (JSONObject a : mine(r, "addresses")) {
			a.put("isDefault", a == address ? 1 : 0);
		}
		return ok("");
	}

	static JSONObject deleteAddress(Request r) {
		JSONObject address = own(r, "addresses", "id", r.params().getString("id"));
		if (address == null) {
			return fail(406, "地址不存在");
		}
		r.store().list("addresses").remove(address);
		return ok("");
	}

	/** params {orderId}: a prepay order of WeChat Pay for an unpaid order of the user; paying happens in WeChat (never here). */
	static JSONObject wxPay(Request r) {
		if ("recharge".equals(r.params().getString("payType"))) {
			return MyApi.recharge(r);
		}
		JSONObject order = own(r, "orders", "orderid", r.params().getString("orderId"));
		if (order == null || order.getIntValue("orderstate") != 0) {
			return fail(406, "订单不存在或已支付");
		}
		return ok(obj("appid", "YOUR_WECHAT_APP_ID", "mch_id", "1900000109", "nonce_str", UUID.randomUUID().toString().replace("-", ""),
				"prepay_id", "wx" + System.currentTimeMillis() + order.getString("orderid")));
	}

	/** The user's entries of a list. */
	static List<JSONObject> mine(Request r, String list) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject obj : Store.objects(r.store().list(list))) {
			if (r.uid().equals(obj.getString("uid"))) {
				mine.add(obj);
			}
		}
		return mine;
	}

	static JSONObject own(Request r, String list, String idKey, String id) {
		for (JSONObject obj : mine(r, list)) {
			if (obj.getString(idKey).equals(id)) {
				return obj;
			}
		}
		return null;
	}

	/** The user's cart lines named by params items. */
	private static List<JSONObject> picked(Request r) {
		List<String> items = Arrays.asList(String.valueOf(r.params().getString("items")).split(","));
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject line : mine(r, "carts")) {
			if (items.contains(line.getString("cartDetailId"))) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static Map<String, List<JSONObject>> byShop(List<JSONObject> lines) {
		Map<String, List<JSONObject>> shops = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : lines) {
			shops.computeIfAbsent(line.getString("supplierId"), k -> new ArrayList<JSONObject>()).add(line);
		}
		return shops;
	}

	/** {goods, sku} of a sku goods_id, or null. */
	private static JSONObject[] sku(Store store, String goodsId) {
		for (JSONObject g : Store.objects(store.list("goods"))) {
			for (JSONObject s : Store.objects(Store.array(g, "skus"))) {
				if (s.getString("goods_id").equals(goodsId)) {
					return new JSONObject[] {g, s};
				}
			}
		}
		return null;
	}

	/** The chosen options of a sku as the app shows them: JSON text [{ggxhName: group, ggxhzbName: option}]. */
	private static String attrs(JSONObject[] gs) {
		String[] ids = gs[1].getString("specs").split(",");
		JSONArray attrs = new JSONArray();
		List<JSONObject> specs = Store.objects(Store.array(gs[0], "specs"));
		for (int i = 0; i < specs.size() && i < ids.length; i++) {
			for (JSONObject option : Store.objects(specs.get(i).getJSONArray("options"))) {
				if (option.getString("id").equals(ids[i])) {
					attrs.add(obj("ggxhName", specs.get(i).getString("name"), "ggxhzbName", option.getString("name")));
				}
			}
		}
		return attrs.toJSONString();
	}

	/** {zje, jmje} of the shop's full-cut (list "fullcuts"), or null. */
	private static BigDecimal[] fullCut(Store store, JSONObject shop) {
		JSONObject cut = store.find("fullcuts", "merchantid", shop.getString("merchantId"));
		return cut == null ? null : new BigDecimal[] {money(cut.get("zje")), money(cut.get("jmje"))};
	}

	/** The shop's freight: none for self pickup (jsfs 1) or above its "满X元包邮". */
	private static BigDecimal shipping(JSONObject shop, BigDecimal sum) {
		JSONObject freight = shop.getJSONObject("freight");
		Matcher m = FREE_SHIPPING.matcher(String.valueOf(shop.getString("mjszsb")));
		if (freight == null || freight.getIntValue("jsfs") == 1 || m.find() && sum.compareTo(money(m.group(1))) >= 0) {
			return money(null);
		}
		return money(freight.get("yf"));
	}

	private static BigDecimal money(Object value) {
		return new BigDecimal(value == null ? "0" : value.toString()).setScale(2, RoundingMode.HALF_UP);
	}

	/** An amount for the order screens: "" when none. */
	private static String text(BigDecimal amount) {
		return amount.signum() == 0 ? "" : amount.toPlainString();
	}

	static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
