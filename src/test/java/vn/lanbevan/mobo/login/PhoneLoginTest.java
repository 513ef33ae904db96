/*
 * Covers phone login on the login screen. Before the policy is accepted, Next shows a dialog
 * asking to accept the terms; after its first button, an empty number shows an error
 * ConfirmDialog. One number then logs in with an inactive session and a second with an active
 * session. A third number brings a MultiAccountDialog whose second row is picked. Each login
 * checks Lua got the token once under its own callback id.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.MultiAccountDialog;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Phone login on LoginPhoneView ("500020" inactive, "100" active, "500029" pick one). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
	@Test
	public void phoneLoginsReachLuaAndBadInputIsRefused() throws Exception {
		GraphApi.reset();
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		Ui.type(login, "0900500020");
		App.tap(login, "well_come_bt_next");
		assertTrue(GuiManager2.dialog.isShowing() && App.text(GuiManager2.dialog).contains("chấp nhận điều khoản"));
		// The next tap is expected to reach the empty-number error rather than the policy dialog,
		// so this button must leave the policy accepted.
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog1");
		Ui.type(login, "");
		App.tap(login, "well_come_bt_next");
		ConfirmDialog error = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("Vui lòng nhập số điện thoại.", error.contentText.getText().toString());
		error.dismiss();

		Ui.type(login, "0900500020");
		App.tap(login, "well_come_bt_next");
		WelcomeMessageLayer welcome = Ui.awaitNew(WelcomeMessageLayer.class, null);
		assertNotNull(welcome);
		assertFalse(UserSession.getInstance().isActive());
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-10900500020"));

		PlatformUtils.SdkLoginFromLua(8, 9);
		login = Ui.awaitNew(LoginPhoneView.class, welcome);
		// Ticked on every new login screen, since the first round showed that Next without it
		// raises the policy dialog.
		App.tap(login, "mobo_login_ll_policy_checker");
		Ui.type(login, "0800000100");
		App.tap(login, "well_come_bt_next");
		welcome = Ui.awaitNew(WelcomeMessageLayer.class, login);
		assertNotNull(welcome);
		assertTrue(UserSession.getInstance().isActive());
		assertEquals(1, Ui.luaCount("8:token-10800000100"));

		PlatformUtils.SdkLoginFromLua(10, 11);
		login = Ui.awaitNew(LoginPhoneView.class, welcome);
		App.tap(login, "mobo_login_ll_policy_checker");
		Ui.type(login, "0700500029");
		App.tap(login, "well_come_bt_next");
		// The multi-account dialog appears after a server reply, so the latest dialog is polled
		// for up to 10 seconds before being cast.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiAccountDialog, 10000);
		Dialog pick = ShadowDialog.getLatestDialog();
		Ui.pick((ListView) Ui.find(pick.getWindow().getDecorView(), "multi_account_list_country"), 1);
		assertNotNull(Ui.awaitNew(WelcomeMessageLayer.class, login));
		assertEquals(1, Ui.luaCount("10:token-107005000292"));
	}
}
