package shopserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the shop server: one endpoint. It gets the request and answers the whole reply,
 * built with {@link Reply#ok(Object)} or {@link Reply#fail(int, String)}. The server calls it while
 * holding the lock of the {@link Store}.
 */
public interface Handler {

	JSONObject handle(Request request);
}
