package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static shopserver.BuyApi.login;
import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: the my tab's own jobs: profile, invite, wallet, recharge, coupons, points, feedback.
 *
 * State: accounts[].balance (wallet), balancea (points) and balanceb (coupons, both shared with BuyApi);
 * "bonus" [{uid, type (1 exchange voucher held, 2 coupon,
 * 3 points record), money, remark, createtime, endtime}]; "areas" [{id, code, level, name, parentid}];
 * "feedbacks"; "payments" (WeChat pay requests, never paid here); "pictures" {path: base64 JPEG uploaded}.
 */
public final class MyApi {

	private static final List<String> PROFILE_FIELDS = Arrays.asList("sex", "birthday", "localationName", "nickname", "telphone");

	private MyApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/member/save.shtml", login(MyApi::save));
		server.on("/shop/common/app/queryAreaList.shtml", r -> ok(r.store().list("areas")));
		server.on("/shop/customer/app/saveFeedBack.shtml", MyApi::feedback);
		server.on("/shop/customer/app/wallet/home.shtml", login(MyApi::wallet));
		server.on("/shop/customer/app/bonus/balance.shtml", login(MyApi::bonusBalance));
		server.on("/shop/customer/app/bonus.shtml", login(MyApi::bonus));
		server.on("/shop/customer/app/bonus/t_points.shtml", login(MyApi::toPoints));
	}

	/** params {fieldName, value}: one profile field; a picture (base64 JPEG) is kept and its new path answered. */
	static JSONObject save(Request r) {
		JSONObject me = r.member();
		String field = r.params().getString("fieldName");
		String value = r.params().getString("value");
		if (PROFILE_FIELDS.contains(field)) {
			me.put(field, value);
			return ok("");
		}
		if (!"headimgurl".equals(field) && !"background".equals(field)) {
			return fail(406, "不能修改该项");
		}
		try {
			if (ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(value))) == null) {
				return fail(406, "图片格式错误");
			}
		} catch (IllegalArgumentException | IOException e) {
			return fail(406, "图片格式错误");
		}
		JSONObject pictures = pictures(r.store());
		String path = "upload/" + ("headimgurl".equals(field) ? "head/" : "bg/") + me.getString("merchantId") + "p"
				+ (pictures.size() + 1) + ".jpg";
		pictures.put(path, value);
		me.put(field, path);
		return ok(obj(field, path));
	}

	static JSONObject pictures(Store store) {
		JSONObject pictures = store.root().getJSONObject("pictures");
		if (pictures == null) {
			pictures = new JSONObject();
			store.root().put("pictures", pictures);
		}
		return pictures;
	}

	/** The uploaded picture at an image path (size suffixes ignored), or null. */
	public static byte[] picture(Store store, String path) {
		synchronized (store) {
			String value = pictures(store).getString(path.replaceAll("[_-]\\d+[x_]\\d+", "").replaceFirst("^/", ""));
			return value == null ? null : Base64.getDecoder().decode(value);
		}
	}

	/** params {userId, userName (logged in), tel, feedbackType, content, createTime, os}: kept as sent. */
	static JSONObject feedback(Request r) {
		String content = r.params().getString("content");
		if (content == null || content.isEmpty()) {
			return fail(406, "反馈意见不能为空");
		}
		JSONArray feedbacks = r.store().list("feedbacks");
		JSONObject record = obj("id", String.valueOf(feedbacks.size() + 1));
		record.putAll(r.params());
		feedbacks.add(record);
		return ok("");
	}

	private static BigDecimal money(JSONObject owner, String key) {
		BigDecimal value = owner.getBigDecimal(key);
		return value == null ? BigDecimal.ZERO : value;
	}

	static JSONObject wallet(Request r) {
		return ok(obj("balance", money(r.member(), "balance")));
	}

	/**
	 * wxPay.shtml (BuyApi) with params {payType:"recharge", amount, merchantId (paying a merchant)}: an unpaid WeChat
	 * pay request; WeChat never pays here, so the balance stays.
	 */
	static JSONObject recharge(Request r) {
		String merchantId = r.params().getString("merchantId");
		JSONObject merchant = r.store().member(merchantId);
		if (merchantId != null && (merchant == null || merchant.getIntValue("merchanttype") != 1)) {
			return fail(406, "商家不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.params().getString("amount"));
		} catch (RuntimeException e) {
			return fail(406, "金额错误");
		}
		if (amount.signum() <= 0) {
			return fail(406, "金额错误");
		}
		JSONArray payments = r.store().list("payments");
		String prepayId = "wx" + System.currentTimeMillis() + (payments.size() + 1);
		payments.add(obj("prepay_id", prepayId, "uid", r.uid(), "amount", amount, "merchantId", merchantId, "state", "unpaid",
				"createtime", Store.now()));
		return ok(obj("appid", "YOUR_WECHAT_APP_ID", "mch_id", "1900000109", "nonce_str", UUID.randomUUID().toString().replace("-", ""),
				"prepay_id", prepayId));
	}

	private static List<JSONObject> bonus(Request r, int type) {
		List<JSONObject> list = Store.objects(r.store().list("bonus"));
		list.removeIf(b -> !r.uid().equals(b.getString("uid")) || b.getIntValue("type") != type);
		return list;
	}

	/** {balance:{cmoney (exchange vouchers held), bmoney (coupons), amoney (points)}}. */
	static JSONObject bonusBalance(Request r) {
		JSONObject me = r.member();
		BigDecimal vouchers = BigDecimal.ZERO;
		for (JSONObject b : bonus(r, 1)) {
			vouchers = vouchers.add(b.getBigDecimal("money"));
		}
		return ok(obj("balance", obj("cmoney", vouchers, "bmoney", money(me, "balanceb"), "amoney", money(me, "balancea"))));
	}

	/** params {type}: the user's records of that kind, newest first. */
	static JSONObject bonus(Request r) {
		List<JSONObject> list = bonus(r, r.params().getIntValue("type"));
		list.sort(Comparator.comparing((JSONObject b) -> b.getString("createtime")).reversed());
		JSONArray data = new JSONArray();
		for (JSONObject b : list) {
			data.add(obj("money", b.get("money"), "remark", b.getString("remark"), "createtime", b.getString("createtime"),
					"endtime", b.getString("endtime")));
		}
		return ok(data);
	}

	/** All exchange vouchers held become points. */
	static JSONObject toPoints(Request r) {
		JSONObject me = r.member();
		List<JSONObject> vouchers = bonus(r, 1);
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject b : vouchers) {
			sum = sum.add(b.getBigDecimal("money"));
		}
		if (sum.signum() <= 0) {
			return fail(406, "兑换券数量不足");
		}
		r.store().list("bonus").removeAll(vouchers);
		me.put("balancea", money(me, "balancea").add(sum));
		r.store().list("bonus").add(obj("uid", r.uid(), "type", 3, "money", sum, "remark", "兑换券转积分", "createtime", Store.now()));
		return ok("");
	}
}
