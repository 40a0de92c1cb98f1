package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shop server: one request as the app sends it, a form of uid (absent when
 * logged out), appAccess=1, params (JSON text of the request map, or empty) and any extra fields.
 */
public class Request {

	private final Store store;
	private final String path;
	private final String host;
	private final Map<String, String> form;
	private final JSONObject params;

	Request(Store store, String path, String host, String query, String body) {
		this.store = store;
		this.path = path;
		this.host = host;
		this.form = new HashMap<String, String>();
		readForm(query);
		readForm(body);
		String text = form.get("params");
		JSONObject parsed = text == null || !text.trim().startsWith("{") ? null : JSON.parseObject(text); // an array (reviews) is read by form("params")
		this.params = parsed == null ? new JSONObject() : parsed;
	}

	private void readForm(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public Store store() {
		return store;
	}

	/** The path with repeated slashes made single, e.g. /shop/customer/app/menu.shtml. */
	public String path() {
		return path;
	}

	/** host:port this server was reached at, for URLs that point back at it. */
	public String host() {
		return host;
	}

	/** The form field uid, "" when the user is logged out. */
	public String uid() {
		String uid = form.get("uid");
		return uid == null ? "" : uid.trim();
	}

	/** The account or shop of uid, null when logged out or unknown. */
	public JSONObject member() {
		return uid().isEmpty() ? null : store.member(uid());
	}

	/** The request map sent as params; empty when params was "". */
	public JSONObject params() {
		return params;
	}

	/** A top-level form field, null when absent. */
	public String form(String name) {
		return form.get(name);
	}
}
