/*
 * The test checks the host-facing MoboSDK calls against StubServer: updateChannel, getUserAvatar,
 * getServerList and trackEvent. A saved session makes the player a returning one. A failing
 * init/ntp holds the SDK at a ConfirmDialog, so an updateChannel made then can be shown to send
 * nothing until the retry succeeds. The listener and await pair share a one-slot answer: listener
 * clears it, and await polls until onSuccess or onFail fills it.
 */
package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.sdk.tracking.PendingEvent;
import lib.sdk.tracking.PendingEventQueue;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

/** updateChannel is parked until NTP and sent after; getUserAvatar, getServerList, trackEvent. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
	/**
	 * A one-element array lets the anonymous listener write the result from inside its callbacks.
	 * Each listener() call resets it, so only one request may be awaited at a time.
	 */
	private final String[] answer = new String[1];

	private ResultListener<String> listener() {
		// Clearing the slot first lets await tell a fresh answer from the previous one. A success
		// carrying null would look like no answer at all.
		answer[0] = null;
		return new ResultListener<String>() {
			public void onSuccess(String s) {
				answer[0] = s;
			}

			public void onFail(String s) {
				// Failures get a "fail:" prefix so an assertion on the success value cannot pass
				// on an error message.
				answer[0] = "fail:" + s;
			}
		};
	}

	private String await() {
		// The waitFor result is ignored. On timeout, await returns null and the caller's
		// assertEquals fails instead.
		Loopers.waitFor(() -> answer[0] != null, 5000);
		return answer[0];
	}

	@Test
	public void channelWaitsForNtpAndTheHostCallsReachTheServerAndTrackers() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account(Me.USER, "Người chơi Me", "0900200200", true));
		// A returning player: the install's channel arrives while the SDK starts, before its clock is synced.
		StubServer.start();
		// The session is saved before the activity is built, so the SDK starts with this user id
		// and token already in place.
		Preference.init(RuntimeEnvironment.getApplication());
		UserSession.getInstance().setUserId(Me.USER);
		UserSession.getInstance().setAccessToken("token-" + Me.USER);
		UserSession.getInstance().save();
		GraphApi.failing.add("init/ntp");
		Robolectric.buildActivity(AppActivity.class).setup();
		PlatformUtils.InitUtilsFromLua(1, 2, 7);
		PlatformUtils.SdkInitFromLua(App.LUA_INIT, App.LUA_LOGOFF);
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 15000);
		// The channel is sent while the clock is still unsynced, during the NTP failure dialog.
		MoboSDK.getInstance().updateChannel("chan-early", "ref-early");
		Loopers.settle(300);
		// After settling, there must still be no update_channel request, because the call is held
		// rather than dropped.
		assertTrue(StubServer.seen("func=update_channel").isEmpty());
		// The failure is removed before the retry is tapped, so the retried sync succeeds and
		// releases the held channel.
		GraphApi.failing.remove("init/ntp");
		App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm_dialog_button0");
		assertNotNull(App.await(WelcomeMessageLayer.class));
		List<String> sent = StubServer.seen("func=update_channel");
		assertEquals(1, sent.size());
		// The text after the first '?' is the query string, which StubServer.params splits into a
		// name-to-value map.
		Map<String, String> query = StubServer.params(sent.get(0).substring(sent.get(0).indexOf('?') + 1));
		assertEquals("chan-early", query.get("channel"));
		assertEquals("ref-early", query.get("facebook_id"));
		// The token comes from the session saved at the start, not from a new login.
		assertEquals("token-" + Me.USER, query.get("access_token"));
		MoboSDK.getInstance().updateChannel("chan-late", "ref-late");
		// Once synced, the later call is sent straight away, raising the request count from 1 to
		// 2.
		assertTrue(Loopers.waitFor(() -> StubServer.seen("func=update_channel").size() == 2, 5000));
		assertTrue(StubServer.seen("func=update_channel").get(1).contains("channel=chan-late&"));

		MoboSDK.getInstance().getUserAvatar(listener());
		assertEquals(StubServer.BASE + "/graph/avatar.png", await());
		GraphApi.codes.put("user/info", "500103");
		MoboSDK.getInstance().getUserAvatar(listener());
		// With that code for user/info, the avatar arrives through onSuccess as an empty string,
		// not through onFail.
		assertEquals("", await());

		MoboSDK.getInstance().getServerList(listener());
		assertTrue(await().contains("\"server_name\":\"Máy chủ 2\""));

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("level", 10);
		MoboSDK.getInstance().trackEvent("level_up", values);
		assertTrue(AppsFlyerLib.calls.toString().contains("level_up"));
		// Pixel tracking is off (no pixel_app/pixel_key): the library keeps the event until it is set up.
		List<PendingEvent> pending = PendingEventQueue.getInstance().getEvents();
		// The test reads the last queued event, so events queued earlier do not affect the check.
		assertEquals("level_up", pending.get(pending.size() - 1).getEventKey());
	}
}
