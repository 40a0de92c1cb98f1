package shopserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the shop server: the reply every endpoint answers,
 * {success:boolean, data:any, msg:string, codenum:int}.
 */
public final class Reply {

	private Reply() {
	}

	/** A successful reply carrying data (an object, an array, a string or a number). */
	public static JSONObject ok(Object data) {
		return obj("success", true, "data", data == null ? "" : data, "msg", "", "codenum", 200);
	}

	/** A failed reply; codenum 406 makes the app show msg to the user. */
	public static JSONObject fail(int codenum, String msg) {
		return obj("success", false, "data", "", "msg", msg, "codenum", codenum);
	}

	/** An ordered JSON object of key, value, key, value... */
	public static JSONObject obj(Object... keysAndValues) {
		JSONObject obj = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return obj;
	}
}
