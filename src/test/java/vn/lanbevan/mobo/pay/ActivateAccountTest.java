/*
 * The test pays with code 106 as a logged-in account that has a phone, then works through
 * LayerActiveAccount's actions: next with an empty PIN, resend, the link check, next with a PIN
 * and password, and change phone. Each branch is chosen by the result code GraphApi.codes holds
 * for the endpoint called. Pay.payAndAwait reopens the layer after each path that closes it.
 * Pay.awaitConfirm is given the dialog shown before the tap, so the dialog returned is the new
 * one.
 */
package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.view.ActivePhoneLayer;
import vn.lanbevan.mobo.view.ImagePickerView;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Payment code 106 for an account with a phone opens LayerActiveAccount. */
@RunWith(RobolectricTestRunner.class)
public class ActivateAccountTest {
	@Test
	public void code106WithAPhoneActivatesByPinResendsChecksTheLinkAndChangesPhone() throws Exception {
		Pay.startLoggedIn("1500003", "0700000003");
		LayerActiveAccount layer = Pay.payAndAwait(106, LayerActiveAccount.class);
		assertNotNull(layer);

		// an empty PIN: its dialog, nothing sent
		App.tap(layer, "well_come_bt_next");
		assertTrue(App.text(ShadowDialog.getLatestDialog()).contains(Pay.string("LayerActiveAccount_dialog_pin_empty")));
		assertTrue(StubServer.seen("func=active&").isEmpty());

		// resend: "500032" asks for self activation by SMS, "500030" offers to resend
		App.tap(layer, "well_come_forget");
		// null means there is no earlier dialog to pass, so the first ConfirmDialog shown is
		// taken.
		ConfirmDialog self = Pay.awaitConfirm(null);
		assertTrue(App.text(self).contains(Pay.string("LayerActiveAccount_dialog_self_active_title")));
		// ConfirmDialog.content holds the SMS text, which is the word ACTIVE followed by the
		// account's phone.
		assertEquals("ACTIVE 0700000003", ConfirmDialog.content);
		GraphApi.codes.put("active/send_pin", "500030");
		App.tap(layer, "well_come_forget");
		ConfirmDialog resend = Pay.awaitConfirm(self);
		// The tag tells which confirm this is; the same tag reappears after button 1 is pressed.
		assertEquals(1, resend.tag);
		Pay.press(resend, 1);
		assertEquals(1, Pay.awaitConfirm(resend).tag);
		// The count is three: the first forget tap, the second forget tap, and pressing button 1
		// on the resend dialog.
		assertEquals(3, StubServer.seen("func=send_pin").size());

		// the "active link" check: "500024" marks the account active and closes the layer
		assertFalse(UserSession.getInstance().isActive());
		GraphApi.codes.put("active/check", "500024");
		App.tap(layer, "btn_active_link");
		// The waitFor result is ignored, and the next line asserts that the layer closed.
		Loopers.waitFor(() -> !LayerBase.showLayerFlag, 5000);
		assertFalse(LayerBase.showLayerFlag);
		assertTrue(UserSession.getInstance().isActive());

		// Next with PIN and password activates ("500070"); the right button offers the image picker
		layer = Pay.payAndAwait(106, LayerActiveAccount.class);
		Pay.type(layer, "well_come_ed_phone0", GraphApi.pin);
		Pay.type(layer, "well_come_ed_phone", "secret123");
		Dialog before = ShadowDialog.getLatestDialog();
		App.tap(layer, "well_come_bt_next");
		ConfirmDialog success = Pay.awaitConfirm(before);
		assertEquals(0, success.tag);
		// The PIN typed into well_come_ed_phone0 must appear as the pin parameter of the first
		// active request.
		assertTrue(StubServer.seen("func=active&").get(0).contains("pin=" + GraphApi.pin));
		// On the success dialog, button 1 leads to the image picker, while button 0 leads to the
		// welcome layer.
		Pay.press(success, 1);
		ImagePickerView picker = App.await(ImagePickerView.class);
		assertNotNull(picker);
		App.tap(picker, "image_picker_close");

		// again: the left button offers the welcome
		layer = Pay.payAndAwait(106, LayerActiveAccount.class);
		Pay.type(layer, "well_come_ed_phone0", GraphApi.pin);
		Pay.type(layer, "well_come_ed_phone", "secret123");
		before = ShadowDialog.getLatestDialog();
		App.tap(layer, "well_come_bt_next");
		Pay.press(Pay.awaitConfirm(before), 0);
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The test waits for the welcome layer to close before paying again.
		Loopers.waitFor(() -> !LayerBase.showLayerFlag, 10000);

		// "change phone" opens ActivePhoneLayer
		layer = Pay.payAndAwait(106, LayerActiveAccount.class);
		// well_come_back is the change-phone action, which leads to ActivePhoneLayer.
		App.tap(layer, "well_come_back");
		assertNotNull(App.await(ActivePhoneLayer.class));
	}
}
