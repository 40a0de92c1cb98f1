package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the shop server: its state (accounts, shops, categories, goods, banners, articles,
 * feed posts, version), loaded from the data file and changed by the endpoints. Each server has
 * its own copy. The server runs every endpoint while holding this object's lock; other code
 * touching the state synchronizes on it too.
 */
public class Store {

	private final JSONObject root;

	private Store(JSONObject root) {
		this.root = root;
	}

	public static Store load(String file) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			return new Store(JSON.parseObject(text, Feature.OrderedField));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read shop data " + file, e);
		}
	}

	public JSONObject root() {
		return root;
	}

	/** The top-level array key, created empty when the data file has none. */
	public JSONArray list(String key) {
		return array(root, key);
	}

	/** The entry of list whose idKey equals id, or null. */
	public JSONObject find(String list, String idKey, String id) {
		if (id == null) {
			return null;
		}
		for (JSONObject obj : objects(list(list))) {
			if (id.equals(obj.getString(idKey))) {
				return obj;
			}
		}
		return null;
	}

	/** An account (customer or distributor) or shop by merchantId: they share one id space. */
	public JSONObject member(String id) {
		JSONObject account = find("accounts", "merchantId", id);
		return account != null ? account : find("shops", "merchantId", id);
	}

	public List<JSONObject> members() {
		List<JSONObject> all = objects(list("accounts"));
		all.addAll(objects(list("shops")));
		return all;
	}

	public JSONObject goods(String pkid) {
		return find("goods", "pkid", pkid);
	}

	/** owner's array key, created empty when absent. */
	public static JSONArray array(JSONObject owner, String key) {
		JSONArray array = owner.getJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			owner.put(key, array);
		}
		return array;
	}

	/** Whether owner's array key holds value; absent arrays hold nothing. */
	public static boolean has(JSONObject owner, String key, String value) {
		JSONArray array = owner == null ? null : owner.getJSONArray(key);
		return array != null && array.contains(value);
	}

	/** The objects of an array, as a new list. */
	public static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** yyyy-MM-dd HH:mm:ss, the date format of the data. */
	/** The page pageId (from 1) of pageSize items; all of the list when pageSize is not above 0. */
	public static <T> List<T> page(List<T> list, int pageId, int pageSize) {
		if (pageSize <= 0) {
			return list;
		}
		int from = Math.min(list.size(), (Math.max(pageId, 1) - 1) * pageSize);
		return list.subList(from, Math.min(list.size(), from + pageSize));
	}

	/** 1 + the largest numeric id of the list, or first. */
	public static String nextId(JSONArray list, String idKey, int first) {
		int next = first;
		for (JSONObject obj : objects(list)) {
			String id = obj.getString(idKey);
			if (id != null && id.matches("\\d+")) {
				next = Math.max(next, Integer.parseInt(id) + 1);
			}
		}
		return String.valueOf(next);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
