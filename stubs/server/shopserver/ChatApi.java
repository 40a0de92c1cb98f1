package shopserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the shop server: chat accounts on the XMPP server. The chat server stand-in
 * (stubs/prosody, mod_auth_shop.lua) asks here whether a user id is an account and, when a
 * password is sent, whether it is that account's shop password.
 */
public final class ChatApi {

	private ChatApi() {
	}

	static void register(ShopServer server) {
		server.on("/chat/account", ChatApi::account);
	}

	static JSONObject account(Request r) {
		JSONObject me = r.member();
		String password = r.form("password");
		if (me == null || password != null && !password.equals(me.getString("password"))) {
			return Reply.fail(406, "账号或密码错误");
		}
		return Reply.ok("");
	}
}
