/*
 * Checks that one Play install referrer broadcast, sent after a player has logged in, reaches
 * every consumer. The test logs in through App.start, broadcasts the referrer and drains the main
 * looper. It then expects the utm fields in ReferrerReceiver's preferences, the raw string passed
 * to the analytics receivers and to Tracking, and two server calls: one reporting the referrer and
 * one setting the channel to utm_source with the player's token.
 */
package com.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lib.sdk.tracking.Tracking;
import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.SdkProperties;

/** The Play install referrer broadcast, received while the game runs with a signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	/**
	 * Returns the query parameters of the newest request containing fragment; at least one request
	 * must match, or the index becomes -1.
	 */
	private static Map<String, String> lastParams(String fragment) {
		List<String> seen = StubServer.seen(fragment);
		String request = seen.get(seen.size() - 1);
		return StubServer.params(request.substring(request.indexOf('?') + 1));
	}

	@Test
	public void installReferrerIsStoredSentAndHandedToTheTrackers() throws Exception {
		GraphApi.onEveryDevice(new GraphApi.Account("1001", "Player", "0901234567", true));
		App.start();
		// The Lua login callback carrying token-1001 shows that the account registered above has
		// finished signing in.
		assertTrue(Loopers.waitFor(() -> App.luaGot(App.LUA_LOGIN + ":token-1001"), 20000));
		Context context = MoboSDK.getInstance().getActivity();
		String referrer = "utm_source=fb_ads&utm_medium=cpc&utm_campaign=launch";

		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Delivers the broadcast and anything it posts to the main looper before the checks read
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = context.getSharedPreferences(ReferrerReceiver.INSTALL_PREFERENCE, Context.MODE_PRIVATE);
		assertEquals("fb_ads", prefs.getString("utm_source", null));
		assertEquals("cpc", prefs.getString("utm_medium", null));
		assertTrue(AppsFlyerLib.calls.contains("onReceive " + referrer));
		assertTrue(CampaignTrackingReceiver.referrers.contains(referrer));
		assertEquals(referrer, Tracking.instance().referrer);
		// The two server calls arrive asynchronously, so they are polled for up to ten seconds
		// instead of checked at once.
		assertTrue(Loopers.waitFor(() -> !StubServer.seen("func=referrer").isEmpty()
				&& !StubServer.seen("func=update_channel").isEmpty(), 10000));
		assertEquals(referrer, lastParams("func=referrer").get("referrer"));
		Map<String, String> update = lastParams("func=update_channel");
		assertEquals("fb_ads", update.get("channel"));
		assertEquals("token-1001", update.get("access_token"));
		assertEquals("fb_ads", SdkProperties.getInstance(context).getChannel());
	}
}
