/*
 * Checks that code 104, sent to the payment SDK's notify listener while the list is shown, shows
 * the server's message, logs the session out on the server and in Lua, and returns to
 * LoginPhoneView.
 */
package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.sdk.payment.manager.FontManager;

/** Payment code 104 shows the server's message and re-authorizes the device. */
@RunWith(RobolectricTestRunner.class)
public class ReauthorizeTest {
	@Test
	public void code104ShowsTheMessageAndSendsTheDeviceBackToLogin() throws Exception {
		Pay.startLoggedIn("1500006", "0900000006");
		PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}");
		Activity activity = MoboSDK.getInstance().getActivity();
		// The notify is sent only once the list is up, so it arrives in the paying state.
		Loopers.waitFor(() -> activity.getFragmentManager().findFragmentByTag("PaymentMainDialog") != null, 10000);

		// the payment SDK's notify (MoboSDK) gets 104 with the server's message
		FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001", 104, "Phiên đăng nhập hết hạn");
		assertTrue(App.text(ShadowDialog.getLatestDialog()).contains("Phiên đăng nhập hết hạn"));
		// await polls until LoginPhoneView becomes the current screen.
		assertNotNull(App.await(LoginPhoneView.class));
		// The logout request shows the server was told, not just the local screens.
		assertFalse(StubServer.seen("func=logout").isEmpty());
		// Lua's log-off callback fires with an empty payload after the colon.
		assertTrue(App.luaGot(App.LUA_LOGOFF + ":"));
	}
}
