/*
 * Checks HTTPUtils.sendHttpRequest against StubServer with a GET, a POST and a refused connection.
 * send() fires one request and waits up to ten seconds until either slot is set. Tests therefore
 * read success[0] or failure[0] only after a callback has run.
 */
package vn.zenvenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testutil.Loopers;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {
	private final String[] success = new String[1];
	private final String[] failure = new String[1];

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private void send(String url, String method) {
		HTTPUtils.sendHttpRequest(url, method, new ResultListener<String>() {
			@Override
			public void onFail(String error) {
				failure[0] = error;
			}

			@Override
			public void onSuccess(String result) {
				success[0] = result;
			}
		});
		assertTrue(Loopers.waitFor(() -> success[0] != null || failure[0] != null, 10000));
	}

	@Test
	public void getAndPostReachTheServer() {
		send(StubServer.BASE + "/tracking/ping?n=1", "GET");
		assertEquals("ok", success[0]);
		assertFalse(StubServer.seen("GET /tracking/ping?n=1").isEmpty());

		// Cleared so the second send waits for the POST's own reply instead of returning at once
		// on the GET's answer.
		success[0] = null;
		send(StubServer.BASE + "/log/sdk-web-api/api/log/device?device_id=http-upload", "POST");
		assertEquals("{\"code\":\"1\",\"data\":{\"status\":1,\"upload\":1}}", success[0]);
		assertFalse(StubServer.seen("POST /log/sdk-web-api/api/log/device?device_id=http-upload").isEmpty());
	}

	@Test
	public void closedPortReportsFailure() {
		// Loopback port 1 refuses connections, and the failure text is expected to name
		// ConnectException.
		send("http://127.0.0.1:1/", "GET");

		assertEquals(null, success[0]);
		assertTrue(failure[0].contains("ConnectException"));
	}
}
