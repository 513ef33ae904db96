/*
 * Checks that codes the Facebook flow does not handle (500018) show the server's dialog and log no
 * one in, in two places. The first is the Facebook login reply. The second is account registration
 * from FacebookInputPhoneLayer after a 500014 reply. The policy box is ticked once in the first
 * round and stays ticked, so the second round taps Facebook directly.
 */
package vn.lanbevan.mobo.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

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
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Codes the Facebook sign-in and phone screens do not know: the server's message, no login. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorTest {
	@Test
	public void unknownCodesShowTheServerMessage() throws Exception {
		Person.refuseOutsideHosts();
		// Set before start so the first Facebook reply already carries the unhandled code.
		GraphApi.codes.put("login/facebook", "500018");
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		Person.tap(login, "mobo_login_ll_policy_checker");
		Person.tap(login, "login_facebook_connect");
		int message = ResourceHelper.getIdId("tvDialogMessage");
		// Polls until the top dialog has a message view, which tells this plain dialog apart from
		// any earlier one.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(message) != null, 10000);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("OK", ((TextView) error.findViewById(message)).getText().toString());
		// Login does not move on: the same screen stays current and the session has no token.
		assertSame(login, App.current());
		assertNull(UserSession.getInstance().getAccessToken());
		error.findViewById(ResourceHelper.getIdId("well_come_text_header")).performClick();

		GraphApi.codes.put("login/facebook", "500014");
		// Facebook now asks for a phone, and registering that phone gets the unhandled code.
		GraphApi.codes.put("account/register", "500018");
		// No policy tap is needed here, since the box is still ticked from the first round.
		Person.tap(login, "login_facebook_connect");
		FacebookInputPhoneLayer screen = App.await(FacebookInputPhoneLayer.class);
		((EditText) screen.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText("0701234567");
		Person.tap(screen, "well_come_bt_next");
		// Waits up to 10 seconds for the registration reply's dialog.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 10000);
		error = ShadowDialog.getLatestDialog();
		assertTrue(App.text(error).contains("Số điện thoại đã được dùng"));
		error.findViewById(ResourceHelper.getIdId("confirm_dialog_button0")).performClick();
		// After button 0 the phone screen stays current, and the session still has no token.
		assertSame(screen, App.current());
		assertNull(UserSession.getInstance().getAccessToken());
	}
}
