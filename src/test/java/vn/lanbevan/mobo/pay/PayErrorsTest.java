package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PaymentApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** The error paths the pay jobs rest on: a refused payment list, a bad password, a wrong PIN. */
@RunWith(RobolectricTestRunner.class)
public class PayErrorsTest {
	@Test
	public void refusedListShowsItsMessageAndFreesPayAndActivationRejectsBadPasswordAndWrongPin() throws Exception {
		Pay.startLoggedIn("1500007", "0900000007");

		// the list refused: the server's message, the Me button back, and pay can open again
		PaymentApi.listCode = 500;
		// Drains earlier service starts, so the check below sees only the ones this pay causes.
		Pay.meButton();
		PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}");
		// The dialog alone could be an older one, so the list request must also have been seen.
		Loopers.waitFor(() -> !StubServer.seen("func=payment_list").isEmpty() && ShadowDialog.getLatestDialog() != null, 10000);
		// Lets the dialog's text and the Me button start finish before they are checked.
		Loopers.settle(200);
		assertTrue(App.text(ShadowDialog.getLatestDialog()).contains("Hệ thống đang bảo trì"));
		assertEquals("showMebtn", Pay.meButton());
		// Pay opening again, this time with code 106, shows that the refused list freed it.
		LayerActiveAccount layer = Pay.payAndAwait(106, LayerActiveAccount.class);
		assertNotNull(layer);

		// a password out of the 6-25 rule: its dialog, nothing sent
		Pay.type(layer, "well_come_ed_phone0", "000000");
		// "123" has three characters, below the minimum of 6.
		Pay.type(layer, "well_come_ed_phone", "123");
		App.tap(layer, "well_come_bt_next");
		assertTrue(App.text(ShadowDialog.getLatestDialog()).contains(Pay.string("error_pass")));
		// The trailing "&" limits the match to func=active, not a longer func name that starts
		// with "active".
		assertTrue(StubServer.seen("func=active&").isEmpty());

		// a wrong PIN ("500071"): the server's message, the account stays inactive
		Pay.type(layer, "well_come_ed_phone", "secret123");
		// awaitConfirm waits for a dialog newer than this one, so the earlier password dialog does
		// not count.
		Dialog before = ShadowDialog.getLatestDialog();
		App.tap(layer, "well_come_bt_next");
		ConfirmDialog wrong = Pay.awaitConfirm(before);
		assertEquals(-1, wrong.tag);
		assertTrue(App.text(wrong).contains("Mã kích hoạt không đúng"));
		assertFalse(UserSession.getInstance().isActive());
	}
}
