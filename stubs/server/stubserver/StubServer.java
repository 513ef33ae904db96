package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's servers (domain backups, graph API, log API, payment API, event page,
 * tracking engine): one HTTP server on 127.0.0.1:18080. Each area's handler answers the calls the
 * code makes, worked out from the request.
 */
public final class StubServer {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** Every request seen, as "METHOD /path?query". */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	private StubServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/log", new LogApi());
		server.createContext("/tracking", new TrackingApi());
		server.createContext("/domain", new GraphApi());
		server.createContext("/graph", new GraphApi());
		server.createContext("/payment", new PaymentApi());
		server.createContext("/event", new EventApi());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				record(ex);
				send(ex, 200, "ok");
			}
		});
		server.start();
	}

	/** Records the request and returns its query parameters (URL-decoded). */
	public static Map<String, String> record(HttpExchange ex) {
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
		return params(query);
	}

	public static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				map.put(key, value);
			}
		}
		return map;
	}

	public static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Requests seen whose text contains the fragment. */
	public static List<String> seen(String fragment) {
		List<String> found = new ArrayList<String>();
		synchronized (requests) {
			for (String r : requests) {
				if (r.contains(fragment)) {
					found.add(r);
				}
			}
		}
		return found;
	}
}
