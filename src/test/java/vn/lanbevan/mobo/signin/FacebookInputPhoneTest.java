package vn.lanbevan.mobo.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.facebook.login.LoginManager;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.FacebookInputPhoneLayer;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** A Facebook account without a phone links one on FacebookInputPhoneLayer. */
@RunWith(RobolectricTestRunner.class)
public class FacebookInputPhoneTest {
	@Test
	public void facebookUserEntersAPhone() throws Exception {
		// Outside hosts are refused, so the Graph picture request fails and is recorded in
		// Person.refused.
		Person.refuseOutsideHosts();
		// 500014 makes the Facebook login answer with an account that has no phone, which opens
		// FacebookInputPhoneLayer.
		GraphApi.codes.put("login/facebook", "500014");
		App.start();
		FacebookInputPhoneLayer screen = openFromLogin();

		// Header: the user's name; the avatar's Graph URL is refused here, so the picture stays empty
		assertTrue(App.text(screen).contains("Xin chào " + LoginManager.USER_NAME + ","));
		// waitFor reports whether the condition came true in time, so asserting it fails at once
		// on a timeout.
		assertTrue(Loopers.waitFor(() -> Person.refused.toString()
				.contains("graph.facebook.com/" + LoginManager.USER_ID + "/picture"), 5000));
		// Gives a late avatar result time to set the URL before checking that it stays null.
		Loopers.settle(500);
		assertNull(UserSession.getInstance().getAvatarUrl());

		// 500017: the number is taken; "Other number" leaves the screen for another one
		ConfirmDialog asked = next(screen, "0701234567");
		assertTrue(App.text(asked).contains("số điện thoại khác"));
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button1")).performClick();
		// Button 1 closes only the dialog; the same screen instance stays current.
		assertSame(screen, App.current());

		// 500016: asks to link, and Link continues to the welcome and the game's login callback
		asked = next(screen, "0801234567");
		assertTrue(App.text(asked).contains("Liên kết"));
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button1")).performClick();
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The linked account's name has the same "Người chơi " plus number form used in
		// Pay.startLoggedIn.
		assertEquals("Người chơi 0801234567", UserSession.getInstance().getAccountName());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// 500019: a free number creates the account and logs in with it
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		screen = openFromLogin();
		((EditText) screen.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText("0901234567");
		// A free number brings no dialog and goes straight to the welcome.
		Person.tap(screen, "well_come_bt_next");
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertEquals("0901234567", UserSession.getInstance().getPhone());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// 500017 again: "Continue" logs in with the account that holds the number
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		asked = next(openFromLogin(), "0701234567");
		asked.findViewById(ResourceHelper.getIdId("confirm_dialog_button0")).performClick();
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The holder's token is "token-1" plus the number: 0701234567 gives "token-10701234567".
		assertTrue(App.luaGot(App.LUA_LOGIN + ":token-10701234567"));
	}

	private static FacebookInputPhoneLayer openFromLogin() {
		LoginPhoneView login = App.await(LoginPhoneView.class);
		// The policy checker must be ticked first, or the Facebook button only asks for the
		// policy.
		Person.tap(login, "mobo_login_ll_policy_checker");
		Person.tap(login, "login_facebook_connect");
		return App.await(FacebookInputPhoneLayer.class);
	}

	private static ConfirmDialog next(FacebookInputPhoneLayer screen, String phone) {
		((EditText) screen.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText(phone);
		Person.tap(screen, "well_come_bt_next");
		// isShowing keeps a dismissed ConfirmDialog from the previous step, still the latest, from
		// matching.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}
}
