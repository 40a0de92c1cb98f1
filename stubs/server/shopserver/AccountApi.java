package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static shopserver.Reply.fail;
import static shopserver.Reply.obj;
import static shopserver.Reply.ok;

/**
 * Stand-in for the shop server: account jobs: log in, register, SMS code, forgotten and changed password.
 * SMS codes are kept per phone in smsCodes {telphone: code}; register and findpassword use the phone's code up.
 */
public final class AccountApi {

	/** The account keys the app reads out of the login data. */
	private static final String[] USER_KEYS = {"merchantId", "merchanttype", "nickname", "username", "telphone",
			"headimgurl", "background", "sex", "birthday", "localationName"};

	private static final Random RANDOM = new Random();

	private AccountApi() {
	}

	static void register(ShopServer server) {
		server.on("/shop/customer/app/login.shtml", AccountApi::login);
		server.on("/shop/customer/app/getSMSCode.shtml", AccountApi::smsCode);
		server.on("/shop/customer/app/register.shtml", AccountApi::register);
		server.on("/shop/customer/app/findpassword.shtml", AccountApi::findPassword);
		server.on("/shop/customer/app/changePassword.shtml", AccountApi::changePassword);
	}

	/** params {telphone, password}: the user's data built from the account. */
	static JSONObject login(Request r) {
		JSONObject account = r.store().find("accounts", "telphone", r.params().getString("telphone"));
		if (account == null) {
			return fail(406, "该手机号未注册");
		}
		if (!account.getString("password").equals(r.params().getString("password"))) {
			return fail(406, "密码错误");
		}
		JSONObject data = new JSONObject(true);
		for (String key : USER_KEYS) {
			data.put(key, account.get(key) == null ? "" : account.get(key));
		}
		return ok(data);
	}

	/** params {telphone, sendType (2 = find password, else register)}: a new code for the phone, answered as data. */
	static JSONObject smsCode(Request r) {
		String phone = r.params().getString("telphone");
		boolean known = r.store().find("accounts", "telphone", phone) != null;
		if (r.params().getIntValue("sendType") == 2 && !known) {
			return fail(406, "该手机号未注册");
		}
		if (r.params().getIntValue("sendType") != 2 && known) {
			return fail(406, "该手机号已注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.store().root().getJSONObject("smsCodes").put(phone, code);
		return ok(code);
	}

	/** params {telphone, password}: a new customer account for a phone that was sent a code. */
	static JSONObject register(Request r) {
		String phone = r.params().getString("telphone");
		if (r.store().find("accounts", "telphone", phone) != null) {
			return fail(406, "该手机号已注册");
		}
		if (r.store().root().getJSONObject("smsCodes").remove(phone) == null) {
			return fail(406, "请先获取验证码");
		}
		long id = 0;
		for (JSONObject m : Store.objects(r.store().list("accounts"))) {
			id = Math.max(id, m.getLongValue("merchantId"));
		}
		r.store().list("accounts").add(obj("merchantId", String.valueOf(id + 1), "merchanttype", 0, "telphone", phone,
				"password", r.params().getString("password"), "username", phone, "nickname", phone, "headimgurl", "",
				"background", "", "sex", "0", "birthday", "", "localationName", "", "create_date", Store.now()));
		return ok("");
	}

	/** params {telphone, newpassword}: sets the password of a phone that was sent a code. */
	static JSONObject findPassword(Request r) {
		String phone = r.params().getString("telphone");
		JSONObject account = r.store().find("accounts", "telphone", phone);
		if (account == null) {
			return fail(406, "该手机号未注册");
		}
		if (r.store().root().getJSONObject("smsCodes").remove(phone) == null) {
			return fail(406, "请先获取验证码");
		}
		account.put("password", r.params().getString("newpassword"));
		return ok("");
	}

	/** params {oldpassword, newpassword}: the logged-in user's new password, when the old one is right. */
	static JSONObject changePassword(Request r) {
		JSONObject me = r.member();
		if (me == null) {
			return fail(406, "请先登录");
		}
		if (!me.getString("password").equals(r.params().getString("oldpassword"))) {
			return fail(406, "原密码错误");
		}
		me.put("password", r.params().getString("newpassword"));
		return ok("");
	}
}
