package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the event service under url_service_mobo (/event).
 * <ul>
 * <li>GET /event/?control=event&func=get_link&access_token=..&lang=..&info=..: the event page (HTML)
 * LayerEvent opens. Without an access_token it asks to log in. Otherwise it greets the account and
 * holds two links on the app's scheme (string cliect_id, "lolarenamobo"):
 * {@code lolarenamobo://action=save&access_token=<event token>&code=<gift code>} (both derived from
 * the request's access_token) and {@code lolarenamobo://action=web_action_openbrowser&url=..}.</li>
 * <li>GET /event/?control=payment&func=payment_google&..: the event-side receipt check; code "1".</li>
 * <li>GET /event/rules: the page the second link opens.</li>
 * </ul>
 */
public class EventApi implements HttpHandler {
	static final String SCHEME = "lolarenamobo";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.record(ex);
		String control = params.get("control");
		String func = params.get("func");
		if ("event".equals(control) && "get_link".equals(func)) {
			String token = params.get("access_token");
			if (token == null || token.isEmpty() || "null".equals(token)) {
				send(ex, "<html><body><p>Please log in to join the event.</p></body></html>");
				return;
			}
			String eventToken = "evt-" + token;
			String code = "GIFT-" + Integer.toHexString(token.hashCode()).toUpperCase();
			String save = SCHEME + "://action=save&access_token=" + URLEncoder.encode(eventToken, "UTF-8")
					+ "&code=" + URLEncoder.encode(code, "UTF-8");
			String open = SCHEME + "://action=web_action_openbrowser&url="
					+ URLEncoder.encode(StubServer.BASE + "/event/rules", "UTF-8");
			String lang = params.get("lang");
			send(ex, "<html><body>"
					+ "<h1>" + ("vi".equals(lang) ? "Sự kiện" : "Event") + "</h1>"
					+ "<p>info=" + escape(params.get("info")) + "</p>"
					+ "<a id=\"save\" href=\"" + escape(save) + "\">" + code + "</a>"
					+ "<a id=\"rules\" href=\"" + escape(open) + "\">rules</a>"
					+ "</body></html>");
		} else if ("payment".equals(control) && "payment_google".equals(func)) {
			StubServer.send(ex, 200, "{\"code\":\"1\",\"message\":\"ok\"}");
		} else if (ex.getRequestURI().getPath().endsWith("/rules")) {
			send(ex, "<html><body><p>Event rules.</p></body></html>");
		} else {
			StubServer.send(ex, 404, "");
		}
	}

	private static void send(HttpExchange ex, String html) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		StubServer.send(ex, 200, html);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
