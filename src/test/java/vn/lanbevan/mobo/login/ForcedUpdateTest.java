/*
 * Drives start with the stub's init/info reply set to the forced-update code and checks that the
 * update dialog is as far as start goes. Tapping its only button starts an activity for the stub's
 * update link and the dialog stays up. Half a second later no SDK screen is current and no device
 * authorization has been requested.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.util.GuiManager2;

/** Init info "600001" forces the update: one button, which opens the link; no login follows. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
	@Test
	public void forcedUpdateOffersOnlyTheUpdate() throws Exception {
		GraphApi.reset();
		GraphApi.codes.put("init/info", "600001");
		Ui.launch();
		Loopers.waitFor(() -> GuiManager2.dialog != null && GuiManager2.dialog.isShowing(), 20000);
		assertTrue(App.text(GuiManager2.dialog).contains("Đã có phiên bản mới"));
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog1ForceUpdate");
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StubServer.BASE + "/update", update.getDataString());
		// The dialog is still showing after the tap, so the button opens the link without
		// dismissing it.
		assertTrue(GuiManager2.dialog.isShowing());
		Loopers.settle(500);
		assertNull(App.current());
		assertTrue(StubServer.seen("func=authorize_device").isEmpty());
	}
}
