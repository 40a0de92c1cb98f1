package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's shop server (http://203.0.113.10/shop/..., http://203.0.113.1/shop/...)
 * and its image host (:8080), on 127.0.0.1. POST form requests go to the endpoint registered for
 * the path (repeated slashes made single); GETs of image paths answer a placeholder PNG and
 * /download/<file> the app update. State comes from stubs/shop-data.json (system property
 * shop.data overrides the path).
 */
public class ShopServer {

	private final Store store;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private ShopServer(Store store, int port) throws IOException {
		this.store = store;
		register();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Every area's endpoints; a later area adds its class's line here. */
	private void register() {
		HomeApi.register(this);
		AccountApi.register(this);
		BrowseApi.register(this);
		BuyApi.register(this);
		OrderApi.register(this);
		MyApi.register(this);
		FeedApi.register(this);
		ChatApi.register(this);
		DealsApi.register(this);
		StoreApi.register(this);
	}

	/** Registers the endpoint of one path, e.g. /shop/customer/app/menu.shtml. */
	public void on(String path, Handler handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("endpoint registered twice: " + path);
		}
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(Store.load(System.getProperty("shop.data", "stubs/shop-data.json")), port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if ("GET".equals(ex.getRequestMethod()) && Placeholder.isImage(path)) {
				byte[] picture = MyApi.picture(store, path);
				send(ex, 200, picture != null ? "image/jpeg" : "image/png", picture != null ? picture : Placeholder.png(path));
				return;
			}
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/download/")) {
				byte[] file;
				synchronized (store) {
					file = Placeholder.download(store, path.substring("/download/".length()));
				}
				if (file == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/vnd.android.package-archive", file);
				}
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + port();
			}
			JSONObject reply;
			Handler handler = routes.get(path);
			if (handler == null) {
				reply = Reply.fail(404, "接口不存在");
			} else {
				try {
					Request request = new Request(store, path, host, ex.getRequestURI().getRawQuery(), body);
					synchronized (store) {
						reply = handler.handle(request);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Reply.fail(500, "服务器异常");
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		ShopServer server = start(port);
		System.out.println("shop server on http://127.0.0.1:" + server.port() + "/");
		Thread.currentThread().join();
	}
}
