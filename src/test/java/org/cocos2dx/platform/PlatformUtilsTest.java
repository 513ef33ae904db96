/*
 * Tests the static PlatformUtils calls that Lua makes once an AppActivity is set up. The first
 * test reads the platform info JSON and expects the manifest values, the device's SDK level and
 * model, and empty push IDs. The second checks openURL, the MAC and UUID results, and that
 * sendHttpInfo reaches StubServer only while a network is active. The third installs a recording
 * default handler and expects the crash handler to log an uncaught exception once and pass it on.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The statics Lua calls for platform info and device utilities, on the game's AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

	@Test
	public void platformInfoComesFromTheManifestAndTheDevice() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();

		JSONObject info = new JSONObject(PlatformUtils.InitPlatformInfoFromLua());
		assertEquals(1, info.getInt("ZZXY_PLATFORM"));
		assertEquals(2, info.getInt("ZZXY_PLATFORM_CLIENT"));
		assertEquals("release", info.getString("ZZXY_VERSION_ATTRIBUTE"));
		assertEquals("update", info.getString("ZZXY_VERSION_UPDATE_DIR"));
		assertEquals("approval", info.getString("ZZXY_UPDATE_APPROVAL_DIR"));
		assertEquals(StubServer.BASE + "/game", info.getString("ZZXY_SERVER_URL"));
		assertEquals("", info.getString("ZZXY_BPushChannelId"));
		assertEquals("", info.getString("ZZXY_BPushUserId"));
		assertEquals(Build.VERSION.SDK_INT, info.getInt("OS_VERSION"));
		assertTrue(info.getLong("ZZXY_MEMORY_MAX") > 0);
		assertEquals(Build.MODEL, info.getString("ZZXY_DEVICE_NAME"));
		assertEquals("1", info.getString("ZZXY_VERSIONCODE"));
		assertEquals("2", PlatformUtils.GetPlatformClient());
		// The push JSON is compared as exact text, so key order and spacing matter.
		assertEquals("{\"ZZXY_BPushChannelId\":\"\",\"ZZXY_BPushUserId\":\"\"}", PlatformUtils.GetPushInfoFromLua());
	}

	@Test
	public void deviceUtilitiesAnswerFromTheDeviceAndHttpGoesOutOnlyWhenConnected() throws Exception {
		StubServer.start();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		PlatformUtils.openURL("http://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/news"), view.getData());

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo noMac = wifi.getConnectionInfo();
		// With a null MAC address in the connection info, getMacAddress is expected to return an
		// empty string, not null.
		shadowOf(noMac).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(noMac);
		assertEquals("", PlatformUtils.getMacAddress());
		// The UUID is expected to be the four-letter text "null", not a null reference.
		assertEquals("null", PlatformUtils.getUUId());

		assertTrue(PlatformUtils.isNetworkConnected());
		PlatformUtils.sendHttpInfo(StubServer.BASE + "/stat?online=1");
		// Checked at once, without polling, so the request must have completed by the time
		// sendHttpInfo returns.
		assertEquals(1, StubServer.seen("GET /stat?online=1").size());

		// With no active network, isNetworkConnected turns false and the request after it must
		// never reach the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(PlatformUtils.isNetworkConnected());
		PlatformUtils.sendHttpInfo(StubServer.BASE + "/stat?online=0");
		// Matched without "GET ", so a request with any method would fail the check.
		assertTrue(StubServer.seen("/stat?online=0").isEmpty());
	}

	@Test
	public void crashHandlerLogsAnUncaughtExceptionAndHandsItOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is set before the activities are built, so the crash handler they
		// install finds it as the one to pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Robolectric.buildActivity(AppActivity.class).setup();
			// a second InitUtils (the activity built again) must not chain the handler to itself
			Robolectric.buildActivity(AppActivity.class).setup();
			final RuntimeException boom = new RuntimeException("boom");
			Thread worker = new Thread(() -> {
				throw boom;
			}, "worker");
			worker.start();
			worker.join();

			// A count of one, both for the hand-off and for the CrashHandler log, catches a
			// handler that runs more than once.
			assertEquals(1, handedOn.size());
			assertSame(boom, handedOn.get(0));
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashHandler");
			assertEquals(1, logs.size());
			assertTrue(logs.get(0).msg.contains("crashed in thread worker"));
			assertSame(boom, logs.get(0).throwable);
		} finally {
			// Restored in finally, so a failed assertion cannot leave the recording handler in
			// place for later tests.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
