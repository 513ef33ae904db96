package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** Part of the server stand-in (see StubServer). */
public class TrackingApi implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		StubServer.record(ex);
		StubServer.send(ex, 404, "");
	}
}
