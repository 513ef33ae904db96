package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the log API of vn.zenvenix.lib.Logger under
 * url_log_sdk (/log).
 * <ul>
 * <li>POST /log/sdk-web-api/api/log/device?device_id=..&sdk_version=..: the log status. A device_id
 * starting with "none" gets data without a status; otherwise status 1, and upload 1 when the
 * device_id contains "upload", else 0.</li>
 * <li>POST /log/sdk-web-api/api/log/data/?android=Tag:..&Msg:..: a log line, recorded; "ok".</li>
 * </ul>
 */
public class LogApi implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.record(ex);
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/sdk-web-api/api/log/device")) {
			String deviceId = params.containsKey("device_id") ? params.get("device_id") : "";
			String data = deviceId.startsWith("none") ? "{}"
					: "{\"status\":1,\"upload\":" + (deviceId.contains("upload") ? 1 : 0) + "}";
			StubServer.send(ex, 200, "{\"code\":\"1\",\"data\":" + data + "}");
		} else if (path.contains("/sdk-web-api/api/log/data")) {
			StubServer.send(ex, 200, "ok");
		} else {
			StubServer.send(ex, 404, "");
		}
	}
}
