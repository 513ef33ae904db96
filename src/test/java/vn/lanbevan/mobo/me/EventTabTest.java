/*
 * After Me.loggedIn(true) and Me.openEventTab(), checks the web view's first URL: the get_link
 * path with the user's token, a 6-character otp and a 32-character token. It reads that page from
 * the stub to get the save and rules links, feeds history and load callbacks into the shadow web
 * view, and drives the refresh, back, forward and home buttons. The app-scheme links then go to
 * the WebViewClient: rules opens a view intent, and save stores the event token and hides the GUI
 * layer.
 */
package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.GameListLayer;

/** The event tab's page, its browser bar, and the page's links on the app's scheme. */
@RunWith(RobolectricTestRunner.class)
public class EventTabTest {
	@Test
	public void eventPageIsSignedItsBarWorksAndItsSaveLinkStoresTheTokenAndCloses() throws Exception {
		ActivityController<AppActivity> game = Me.loggedIn(true);
		GameListLayer panel = Me.openEventTab();
		WebView web = GameListLayer.webView;
		ShadowWebView browser = shadowOf(web);
		String link = browser.getLastLoadedUrl();
		assertTrue(link.startsWith(StubServer.BASE + "/event/?control=event&func=get_link&access_token=token-" + Me.USER + "&"));
		// The query after the first '?' is split by StubServer.params so the lengths of the otp
		// and token values can be checked.
		Map<String, String> query = StubServer.params(link.substring(link.indexOf('?') + 1));
		assertEquals(6, query.get("otp").length());
		assertEquals(32, query.get("token").length());
		// The web view's part: the stand-in's page, and its links as a person taps them.
		String page;
		// Robolectric's WebView does not fetch pages, so the page is read from the stub directly
		// to get the links a person would tap.
		try (InputStream in = new URL(link).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String save = href(page, "save"), rules = href(page, "rules");
		assertTrue(save.startsWith("lolarenamobo://action=save&access_token="));
		WebViewClient client = browser.getWebViewClient();
		// Pushing the entry into the shadow's history and running its load callbacks stands in for
		// the page having finished loading.
		browser.pushEntryToHistory(link);
		browser.performSuccessfulPageLoadClientCallbacks();

		// Browser bar: refresh, then a page followed, back, forward and home.
		panel.findViewById(ResourceHelper.getIdId("img_refresh")).performClick();
		assertEquals(1, browser.getReloadInvocations());
		// An ordinary http link returns true here and ends up as the web view's last loaded URL.
		assertTrue(client.shouldOverrideUrlLoading(web, StubServer.BASE + "/event/rules"));
		assertEquals(StubServer.BASE + "/event/rules", browser.getLastLoadedUrl());
		browser.pushEntryToHistory(StubServer.BASE + "/event/rules");
		browser.performSuccessfulPageLoadClientCallbacks();
		panel.findViewById(ResourceHelper.getIdId("bt_back")).performClick();
		assertEquals(1, browser.getGoBackInvocations());
		panel.findViewById(ResourceHelper.getIdId("bt_next")).performClick();
		assertEquals(1, browser.getGoForwardInvocations());
		panel.findViewById(ResourceHelper.getIdId("bt_home")).performClick();
		assertTrue(browser.getLastLoadedUrl().startsWith(StubServer.BASE + "/event/?control=event&func=get_link&"));

		// Another action on the app's scheme: the rules page opens in the browser.
		assertTrue(client.shouldOverrideUrlLoading(web, rules));
		Intent browse = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(StubServer.BASE + "/event/rules", browse.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(web, save));
		assertEquals("evt-token-" + Me.USER, MoboSDK.getInstance().getFbAccessTokenEvent());
		assertFalse(GuiManager2.getInstance().getGuiLayer().isShowing());
		Me.runStartedServices();
		assertNotNull(Me.window("my_popup_me_button"));
	}

	private static String href(String page, String id) {
		// Matches the anchor by its id followed directly by href, and turns &amp; back into & so
		// the link's query reads as a browser would see it.
		Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find());
		return m.group(1).replace("&amp;", "&");
	}
}
