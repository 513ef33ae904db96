/*
 * Exercises Tracking's install report against StubServer. The first test records an event and a
 * referrer before Tracking is created or has a domain. It then expects trackingInstall to send the
 * stored referrer, and the held event to be sent and the queue emptied; Base64 fields are decoded
 * before they are compared. The second test binds a local Binder to the advertising ID service
 * intent and expects the ID it returns to reach the install request as gaid.
 */
package lib.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lib.sdk.tk.ReferrerReceiver;
import stubserver.StubServer;
import testutil.Loopers;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/**
	 * Takes the newest GET to path; the trailing "?" keeps, for example, /tracking/install from
	 * matching /tracking/installed.
	 */
	private static Map<String, String> lastParams(String path) {
		List<String> seen = StubServer.seen("GET " + path + "?");
		String request = seen.get(seen.size() - 1);
		return StubServer.params(request.substring(request.indexOf('?') + 1));
	}

	/**
	 * Parameters are sent Base64 without line wraps; this decodes one back to text using the
	 * platform's default charset.
	 */
	private static String decode(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP));
	}

	@Test
	public void installSendsReferrerAndReplaysQueuedEvents() throws Exception {
		StubServer.start();
		StubServer.requests.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tracking tracking = Tracking.instance();
		// The event below is recorded while the domain is empty; the last assertion expects it to
		// have been sent later and the queue emptied.
		tracking.setTrackingDomain("");
		tracking.trackingInAppEvent("level_up", "{level=5}");
		// The referrer arrives before onCreate and init, so the install request has to find it
		// where the receiver stored it.
		new ReferrerReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=fb&utm_medium=ads"));

		tracking.onCreate(activity);
		tracking.setTrackingDomain(StubServer.BASE + "/tracking/");
		tracking.init("arena", "pixel-key", "channel=1");
		tracking.trackingInstall();

		// Both requests are sent asynchronously, so they are polled for up to ten seconds.
		assertTrue(Loopers.waitFor(() -> !StubServer.seen("GET /tracking/install?").isEmpty()
				&& !StubServer.seen("GET /tracking/event?").isEmpty(), 10000));
		Map<String, String> install = lastParams("/tracking/install");
		assertEquals("utm_source=fb&utm_medium=ads", decode(install.get("storeCallback")));
		assertEquals("arena", install.get("app"));
		assertEquals(tracking.getTrackId(), install.get("track_id"));
		Map<String, String> event = lastParams("/tracking/event");
		assertEquals("level_up", event.get("eventKey"));
		assertEquals("{level=5}", decode(event.get("other")));
		assertEquals("channel=1", decode(event.get("pData")));
		assertTrue(PendingEventQueue.getInstance().getEvents().isEmpty());
	}

	@Test
	public void installCarriesTheAdvertisingIdFromPlayServices() throws Exception {
		StubServer.start();
		StubServer.requests.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(activity.getPackageManager()).installPackage(store);
		// Replies to transaction code 1 with "ad-id-1" and to any other code with an int 0, each
		// after writeNoException.
		Binder adService = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				reply.writeNoException();
				if (code == 1) {
					reply.writeString("ad-id-1");
				} else {
					reply.writeInt(0);
				}
				return true;
			}
		};
		// Routes a bindService for this intent to the Binder above, so the advertising ID lookup
		// runs inside the test.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), adService);
		Tracking tracking = Tracking.instance();
		tracking.onCreate(activity);
		tracking.setTrackingDomain(StubServer.BASE + "/tracking/");
		tracking.init("arena", "pixel-key", "channel=1");

		tracking.trackingInstall();

		assertTrue(Loopers.waitFor(() -> !StubServer.seen("GET /tracking/install?").isEmpty(), 10000));
		assertEquals("ad-id-1", lastParams("/tracking/install").get("gaid"));
	}
}
