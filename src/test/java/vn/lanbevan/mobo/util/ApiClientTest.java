/*
 * Runs ApiClient against StubServer under Robolectric and checks what a request carries and which
 * thread the listener runs on. setUp must run first. It starts the server, puts a built activity
 * into MoboSDK's private static mActivity by reflection, gives ResourceHelper the same context and
 * points ApiClient at the server's /graph/ path. The listener sets outcome[0] on success, adding
 * the prefix "main:" only when it runs on the main looper. It sets outcome[1] on failure, to
 * "main" or "other", so each test waits for its slot and then checks the thread.
 */
package vn.lanbevan.mobo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testutil.Loopers;
import vn.lanbevan.mobo.data.ModelDeviceInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.zenvenix.lib.ResultListener;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private final String[] outcome = new String[2];

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Field field = MoboSDK.class.getDeclaredField("mActivity");
		field.setAccessible(true);
		// The target is null because the field is static; setAccessible is needed because the
		// field is private.
		field.set(null, activity);
		ResourceHelper.setContext(activity);
		ApiClient.setUrl(StubServer.BASE + "/graph/");
	}

	private ResultListener<String> listener() {
		return new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				outcome[0] = Looper.myLooper() == Looper.getMainLooper() ? "main:" + result : "other";
			}

			@Override
			public void onFail(String error) {
				outcome[1] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
			}
		};
	}

	@Test
	public void sendInformationSendsParamsAndKeepsItsOtpForTheDeviceId() {
		Bundle params = new Bundle();
		params.putString("device_id", "dev-api-1");
		// A null value, which the request is expected to leave out of the query rather than send
		// as empty.
		params.putString("telco", null);
		ApiClient.getInstance().setParams(params);
		Bundle bigData = new Bundle();
		bigData.putString("bd_version_os", "15");

		ApiClient.getInstance().sendInformation("info", "production", "1", "{}", "{}", 2048, bigData, listener());

		assertTrue(Loopers.waitFor(() -> outcome[0] != null, 5000));
		assertTrue(outcome[0].startsWith("main:{"));
		List<String> seen = StubServer.seen("control=init&func=info&device_id=dev-api-1&env=production");
		assertEquals(1, seen.size());
		Map<String, String> query = StubServer.params(seen.get(0).substring(seen.get(0).indexOf('?') + 1));
		assertFalse(query.containsKey("telco"));
		assertEquals("2048", query.get("ram"));
		assertEquals("15", query.get("bd_version_os"));
		assertEquals(query.get("otp"), ModelDeviceInfo.getInstance().getDeviceIdDefault());
		assertEquals(32, query.get("token").length());
	}

	@Test
	public void transportFailureGoesToOnFailOnTheMainThread() {
		// Loopback port 1 refuses connections, so getNtp fails at transport level and must still
		// report on the main thread.
		ApiClient.setUrl("http://127.0.0.1:1/graph/");

		ApiClient.getInstance().getNtp(listener());

		assertTrue(Loopers.waitFor(() -> outcome[1] != null, 5000));
		assertEquals("main", outcome[1]);
	}
}
