/*
 * Walks the guest path twice. With no account on the device, accepting the policy and tapping
 * play-now reaches the welcome banner and Lua gets a token. Then an account is registered for the
 * device and Lua asks to log in again with callback ids 8 and 9. The same taps now raise a
 * ConfirmDialog naming the device's phone, and confirming it logs into that account, with callback
 * 8 receiving its token once.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** "play now" as a guest ("500020"); with an account on the device it asks first ("500024"). */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
	@Test
	public void guestPlaysNowAndIsAskedFirstWhenTheDeviceHasAnAccount() throws Exception {
		GraphApi.reset();
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		App.tap(login, "mobo_login_ll_policy_checker");
		App.tap(login, "login_now");
		WelcomeMessageLayer welcome = Ui.awaitNew(WelcomeMessageLayer.class, null);
		assertNotNull(welcome);
		// luaCount is not used for this check, so this settle is what lets the Lua call arrive
		// before the calls list is read directly.
		Loopers.settle(200);
		assertTrue(org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.startsWith(App.LUA_LOGIN + ":token-2")));

		GraphApi.onEveryDevice(
				new GraphApi.Account("1500024", "Người chơi A", "0800500024", true));
		PlatformUtils.SdkLoginFromLua(8, 9);
		login = Ui.awaitNew(LoginPhoneView.class, welcome);
		App.tap(login, "mobo_login_ll_policy_checker");
		App.tap(login, "login_now");
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 10000);
		ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.contentText.getText().toString().contains("0800500024"));
		App.tap(ask.getWindow().getDecorView(), "confirm_dialog_button1");
		assertNotNull(Ui.awaitNew(WelcomeMessageLayer.class, login));
		assertEquals(1, Ui.luaCount("8:token-1500024"));
	}
}
