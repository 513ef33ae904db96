package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Part of the server stand-in (see StubServer): the tracking engine (lib.sdk.tracking.TrackingTask),
 * at /tracking/ (install, activity, event). Every request is recorded and accepted.
 */
public class TrackingApi implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		StubServer.record(ex);
		StubServer.send(ex, 200, "ok");
	}
}
