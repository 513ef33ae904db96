/*
 * Follows one session through three sign-outs and checks what Lua sees each time. After a device
 * login, a repeated login report from the SDK must not reach Lua again because the first callback
 * was released. Changing account from the guest view, MoboSDK.logout() and opening the user center
 * each raise Lua's logoff count by one. Each new login call with fresh ids gets only its own
 * token, and the logoff callback is not released by the end.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphApi;
import testutil.App;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.GuestPhoneView;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** Change account, MoboSDK.logout() and the user center each log Lua off; Lua's next login call gets the new login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	@Test
	public void logoutsReachLuaAndTheNextLoginCallGetsTheNewLogin() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500030", "", "", false));
		App.start();
		WelcomeMessageLayer welcome = App.await(WelcomeMessageLayer.class);
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-1500030"));
		// the SDK reports the login again before Lua's next login call: the released callback is not called again
		MoboSDK.getInstance().getOnLoginListener().onLoginListener(UserSession.getInstance().getUserId());
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-1500030"));
		assertEquals(1, Ui.luaCount("release:" + App.LUA_LOGIN));

		// The test expects this PaymentSDK notify with 106 to put a new GuestPhoneView on top of
		// the banner; its change_account button starts the first sign-out.
		MoboSDK.getInstance().onSdkNotify("PaymentSDK", 106, "");
		GuestPhoneView guest = Ui.awaitNew(GuestPhoneView.class, welcome);
		App.tap(guest, "change_account");
		LoginPhoneView login = Ui.awaitNew(LoginPhoneView.class, guest);
		// Each sign-out is checked the same way: token emptied and logoff count up by one. The
		// counts 1, 2 and 3 below are cumulative over the whole test.
		assertTrue(TextUtils.isEmpty(UserSession.getInstance().getAccessToken()));
		assertEquals(1, Ui.luaCount(App.LUA_LOGOFF + ":"));
		PlatformUtils.SdkLoginFromLua(8, 9);
		Ui.phoneLogin(login, "0900500031");
		welcome = Ui.awaitNew(WelcomeMessageLayer.class, login);
		assertEquals(1, Ui.luaCount("8:token-10900500031"));

		MoboSDK.getInstance().logout();
		login = Ui.awaitNew(LoginPhoneView.class, welcome);
		assertNotNull(login);
		assertTrue(TextUtils.isEmpty(UserSession.getInstance().getAccessToken()));
		assertEquals(2, Ui.luaCount(App.LUA_LOGOFF + ":"));
		// Fresh callback ids 10 and 11 keep this login's token count apart from the one made with
		// 8 and 9.
		PlatformUtils.SdkLoginFromLua(10, 11);
		Ui.phoneLogin(login, "0900500032");
		Ui.awaitNew(WelcomeMessageLayer.class, login);
		assertEquals(1, Ui.luaCount("10:token-10900500032"));

		PlatformUtils.SdkUserCenterFromLua();
		assertEquals(3, Ui.luaCount(App.LUA_LOGOFF + ":"));
		assertFalse(Cocos2dxLuaJavaBridge.calls.contains("release:" + App.LUA_LOGOFF));
	}
}
