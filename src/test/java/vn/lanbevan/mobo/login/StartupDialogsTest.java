/*
 * Runs start with init/server answering 0 and init/ntp failing, expecting every backup domain to
 * be asked and then a retry ConfirmDialog for the failed NTP call. Each later step changes the
 * stub before tapping the dialog's first button. NTP then succeeds while init/info fails, giving a
 * second retry dialog. init/info then answers with the optional-update code, and that dialog's
 * second button leads on to the login screen.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Backup domains that refuse, a failed NTP call, a failed init call and an optional update on the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
	@Test
	public void retryDialogsGoOnAndDecliningTheOptionalUpdateContinuesToLogin() throws Exception {
		GraphApi.reset();
		GraphApi.codes.put("init/server", "0");
		// Domain requests are counted before launch so the check after start compares against this
		// baseline rather than the stub's whole log.
		int domainCalls = StubServer.seen(" /domain?").size();
		GraphApi.failing.add("init/ntp");
		Ui.launch();
		ConfirmDialog ntp = awaitRetry(null);
		// every backup domain asked, then the bundled urls take the start on to NTP
		assertTrue(StubServer.seen(" /domain?").size() >= domainCalls + 5);
		assertTrue(ntp.contentText.getText().toString().startsWith("[ 2 ]"));

		GraphApi.failing.remove("init/ntp");
		GraphApi.failing.add("init/info");
		App.tap(ntp.getWindow().getDecorView(), "confirm_dialog_button0");
		ConfirmDialog info = awaitRetry(ntp);
		assertTrue(info.contentText.getText().toString().startsWith("[ 4 ]"));

		GraphApi.failing.remove("init/info");
		GraphApi.codes.put("init/info", "600002");
		App.tap(info.getWindow().getDecorView(), "confirm_dialog_button0");
		Loopers.waitFor(() -> GuiManager2.dialog != null && GuiManager2.dialog.isShowing(), 10000);
		assertTrue(App.text(GuiManager2.dialog).contains("Đã có phiên bản mới"));
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog2");
		assertNotNull(App.await(LoginPhoneView.class));
	}

	private static ConfirmDialog awaitRetry(ConfirmDialog old) {
		// Requiring a dialog other than the old one keeps the earlier retry from being returned
		// again while the new one is still pending.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != old, 10000);
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}
}
