/*
 * After Me.loggedIn(false) and Me.tapMeButton() it expects a GameListLayer and no event popup. It
 * opens settings, picks English, then checks the rebuilt screen, the activity locale, the language
 * code and the lang parameter on a fresh server_list request. It follows the terms link into the
 * full-screen web dialog and switches back to Vietnamese. Finally it goes back to the panel and
 * closes it, leaving the GUI layer hidden.
 */
package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.GameListLayer;
import vn.lanbevan.mobo.view.SettingLayer;
import vn.zenvenix.lib.ResultListener;

/** Jobs 2 (events off) and 4: a tap opens the account tab; settings switch the language; terms, back, close. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
	@Test
	public void withEventsOffTheTapOpensTheAccountTabWhoseSettingsSwitchTheLanguage() throws Exception {
		ActivityController<AppActivity> game = Me.loggedIn(false);
		Me.tapMeButton();
		assertNull(Me.shown("popup_event_left"));
		GameListLayer panel = App.await(GameListLayer.class);
		assertEquals(3, GameListLayer.layerType);
		assertTrue(App.text(panel).contains("Người chơi Me"));

		App.later(500);
		panel.findViewById(ResourceHelper.getIdId("account_tab_setting")).performClick();
		SettingLayer settings = App.await(SettingLayer.class);
		assertTrue(App.text(settings).contains("Tiếng Việt") && App.text(settings).contains("Cài đặt"));
		ListView languages = (ListView) settings.findViewById(ResourceHelper.getIdId("list_country"));
		// Row 1 of the language list is English, as the asserts on the rebuilt screen show. The
		// click makes a new SettingLayer, so the old reference is kept to check that it was
		// replaced.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		SettingLayer english = App.await(SettingLayer.class);
		assertTrue(english != settings && App.text(english).contains("Settings"));
		assertEquals("English", ((TextView) english.findViewById(ResourceHelper.getIdId("tv_country_name"))).getText().toString());
		assertEquals("en", game.get().getResources().getConfiguration().locale.getLanguage());
		assertEquals(1, GuiManager2.getInstance().getLanguageCode());
		// A one-slot array lets the anonymous listener store the reply; the wait below polls it
		// for up to 5 seconds.
		String[] servers = new String[1];
		MoboSDK.getInstance().getServerList(new ResultListener<String>() {
			public void onSuccess(String s) {
				servers[0] = s;
			}

			public void onFail(String s) {
			}
		});
		Loopers.waitFor(() -> servers[0] != null, 5000);
		// Only the latest server_list request is checked, since earlier ones may have been made
		// before the switch to English.
		List<String> seen = StubServer.seen("func=server_list");
		assertTrue(seen.get(seen.size() - 1).contains("lang=en"));

		// The terms link opens the full-screen web view over the game.
		TextView terms = (TextView) english.findViewById(ResourceHelper.getIdId("mobo_setting_tv_policy_agreement"));
		// The first clickable span in the terms text is the link, and calling its onClick directly
		// stands in for a tap on that text.
		ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		links[0].onClick(terms);
		App.later(100);
		// The web dialog is found by its fragment tag after a short App.later. Its WebView's last
		// loaded URL must name the terms page and the android platform and end in lang=en.
		DialogFragment page = (DialogFragment) game.get().getFragmentManager().findFragmentByTag("PaymentWebViewFullScreenDialog");
		WebView web = (WebView) page.getDialog().findViewById(ResourceHelper.getIdId("wvWebFullContent"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("dieu-khoan-su-dung?platform=android&") && url.endsWith("&lang=en"));

		// Tiếng Việt brings the Vietnamese texts back.
		languages = (ListView) english.findViewById(ResourceHelper.getIdId("list_country"));
		// Row 0 is Vietnamese; a new SettingLayer again replaces the English one.
		languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
		SettingLayer vietnamese = App.await(SettingLayer.class);
		assertTrue(vietnamese != english && App.text(vietnamese).contains("Cài đặt"));

		// Back from settings returns to a GameListLayer, and its header close then hides the whole
		// GUI layer.
		vietnamese.findViewById(ResourceHelper.getIdId("sdk_mobo_header_menu_back_arrow_ll_back")).performClick();
		panel = App.await(GameListLayer.class);
		assertEquals(3, GameListLayer.layerType);
		panel.findViewById(ResourceHelper.getIdId("header_close_imageview")).performClick();
		assertFalse(GuiManager2.getInstance().getGuiLayer().isShowing());
	}
}
