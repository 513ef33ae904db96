/*
 * Checks Google sign-in from LoginPhoneView. Code 500025 logs in directly, and 500026 opens
 * FacebookPhoneView, whose Next reacts to 500017 (number taken), 500016 (link) and a free number.
 * Each round after the first calls again(), which asks Lua for a new login. Because the 500026
 * code set once stays in GraphApi.codes, every later round lands on the phone screen.
 */
package vn.lanbevan.mobo.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.FacebookPhoneView;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Google on LoginPhoneView; an account without a phone links one on FacebookPhoneView. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
	@Test
	public void googleUserLogsInOrLinksAPhone() throws Exception {
		// No outside-host guard is set here; the Google sign-in does not reach out of the test.
		App.start();
		tapGoogle();

		// 500025: the stand-in account signed in through ConnectionManager logs in
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The ID token from ConnectionManager must be sent to the server as google_token.
		assertFalse(StubServer.seen("google_token=standin-google-id-token").isEmpty());
		// The signed-in profile stays on MoboSDK's ConnectionManager after login.
		assertEquals("100000000000000000001", MoboSDK.getInstance().getConnectionManager().getProfile().id);
		assertEquals("Google User", UserSession.getInstance().getAccountName());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// 500026 opens FacebookPhoneView: a taken number (500017) asks for another, a free one logs in
		GraphApi.codes.put("login/google", "500026");
		// From here on every Google tap answers 500026, until the map is changed.
		FacebookPhoneView screen = again();
		// A taken number brings up a ConfirmDialog instead of logging in.
		ConfirmDialog asked = next(screen, "0701234567");
		assertTrue(App.text(asked).contains("số điện thoại khác"));
		// Button 1 leaves the user on the same screen to enter another number, which the next
		// assertion confirms.
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button1")).performClick();
		assertSame(screen, App.current());
		((EditText) screen.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText("0901234567");
		// The same screen instance takes the new number, so no second round is needed for the
		// free-number case.
		Person.tap(screen, "well_come_bt_next");
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertEquals("0901234567", UserSession.getInstance().getPhone());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// 500016 asks to link, and Link continues to the welcome and the game's login callback
		screen = again();
		// 0801234567 gets 500016 from the stub, which asks to link.
		asked = next(screen, "0801234567");
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button1")).performClick();
		// Linking logs in as the account that owns the number, so its name is the one checked
		// next.
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertEquals("Người chơi 0801234567", UserSession.getInstance().getAccountName());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// 500017: "Continue" logs in with the account that holds the number
		asked = next(again(), "0701234567");
		// Button 0 logs in as the account that already holds 0701234567, not the Google one.
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button0")).performClick();
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The Lua callback carries the token of the account that holds the number.
		assertTrue(App.luaGot(App.LUA_LOGIN + ":token-10701234567"));
	}

	/**
	 * The policy box must be ticked first; otherwise the Google button only asks for the policy.
	 */
	private static void tapGoogle() {
		LoginPhoneView login = App.await(LoginPhoneView.class);
		Person.tap(login, "mobo_login_ll_policy_checker");
		Person.tap(login, "login_btn_gplus");
	}

	/**
	 * Lua's login request brings LoginPhoneView back, since the session is already logged in from
	 * the previous round.
	 */
	private static FacebookPhoneView again() {
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		tapGoogle();
		return App.await(FacebookPhoneView.class);
	}

	/** Types the phone and taps Next; returns the dialog it brings. */
	private static ConfirmDialog next(FacebookPhoneView screen, String phone) {
		((EditText) screen.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText(phone);
		// Person.tap idles a second first, so this tap is not dropped as too soon after the last
		// one.
		Person.tap(screen, "well_come_bt_next");
		// Waits up to 10 seconds for a showing ConfirmDialog, because the server reply arrives
		// asynchronously.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		// If the wait ran out with some other dialog on top, this cast throws ClassCastException.
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}
}
