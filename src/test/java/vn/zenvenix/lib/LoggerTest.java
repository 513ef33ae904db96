/*
 * Checks that Logger asks the log server for a device's status, then logs locally and uploads, or
 * does neither, as the answer says. setUp sets the domain through a separate Logger before any
 * device-specific one is built, and later instances use that domain. askStatus creates a Logger
 * for a device id and waits for its status reply to be logged.
 */
package vn.zenvenix.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import testutil.Loopers;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		new Logger("2.5.0").setDomainURL(StubServer.BASE + "/log");
	}

	private Logger askStatus(String deviceId) {
		// Clearing the captured logs first makes the wait see only this Logger's "Success result"
		// line, not one left by an earlier request.
		ShadowLog.clear();
		Logger logger = new Logger(deviceId, "2.5.0");
		assertTrue(Loopers.waitFor(() -> ShadowLog.getLogsForTag("Logger").stream()
				.anyMatch(item -> item.msg.startsWith("Success result")), 5000));
		return logger;
	}

	private static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}

	@Test
	public void logsAndUploadsAsTheStatusSays() {
		Logger logger = askStatus("dev-upload-1");
		assertFalse(StubServer.seen("/log/sdk-web-api/api/log/device?device_id=dev-upload-1&sdk_version=2.5.0").isEmpty());

		logger.d("Game", "hello");

		assertTrue(logged("Game", "hello"));
		assertTrue(Loopers.waitFor(() -> !StubServer.seen(
				"POST /log/sdk-web-api/api/log/data/?android=Tag:Game&Msg:hello%26sdk_version%3D2.5.0").isEmpty(), 5000));
	}

	@Test
	public void answerWithoutStatusStopsLogAndUpload() {
		askStatus("dev-upload-2");
		// The first call sets up a device that uploads; the later answer for none-2, which has no
		// status, must switch both logging and upload off.
		Logger logger = askStatus("none-2");

		logger.w("Game", "quiet");
		// Nothing should arrive, so there is no condition to wait on; the test only gives pending
		// work time to run before checking.
		Loopers.settle(500);

		assertFalse(logged("Game", "quiet"));
		assertTrue(StubServer.seen("Msg:quiet").isEmpty());
	}
}
