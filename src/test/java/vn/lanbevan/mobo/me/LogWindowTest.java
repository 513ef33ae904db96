/*
 * The test types a special phone number on the login screen and checks the device info dialog it
 * opens. Closing that dialog starts the log service. The test runs the service, confirms its
 * floating window fills with the SDK's log lines, empties on clear, and is removed when closed.
 * Before the app starts, the service is built and destroyed once with the SDK's static context
 * fields nulled. Robolectric records service start and stop intents on the application's shadow
 * without running them, so the test reads each one back and drives the service itself.
 */
package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GraphApi;
import testutil.App;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.showlogwindown.ShowLogService;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.dialog.DeviceInfoDialog;

/** The phone 123456789101112 shows the device info and the log window of the SDK's lines. */
@RunWith(RobolectricTestRunner.class)
public class LogWindowTest {
	@Test
	public void secretPhoneShowsDeviceInfoAndTheLogWindowListsClearsAndCloses() throws Exception {
		GraphApi.reset();
		// a sticky restart: the service comes back in a fresh process, before any SDK activity
		ReflectionHelpers.setStaticField(MoboSDK.class, "mActivity", null);
		// Both static fields are nulled together, so create and destroy run with no SDK activity
		// and no resource context. The test goes on only if neither step throws.
		ReflectionHelpers.setStaticField(ResourceHelper.class, "appContext", null);
		// Only onCreate and onDestroy run here. No startCommand is issued, so the service never
		// receives an intent on this pass.
		Robolectric.buildService(ShowLogService.class).create().destroy();
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		App.later(600);
		// The policy box is ticked before the number is typed and before next is pressed.
		login.findViewById(ResourceHelper.getIdId("mobo_login_ll_policy_checker")).performClick();
		((EditText) login.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText("123456789101112");
		App.later(600);
		login.findViewById(ResourceHelper.getIdId("well_come_bt_next")).performClick();

		// getLatestDialog returns the last dialog shown, so pressing next must already have put
		// DeviceInfoDialog on screen.
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof DeviceInfoDialog);
		assertTrue(App.text(info).contains("SDKVersion : "));
		info.findViewById(ResourceHelper.getIdId("device_info_close")).performClick();
		assertFalse(info.isShowing());
		// getNextStartedService pops the earliest start intent not yet read. The first one
		// recorded after the dialog closes is expected to be the log service's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShowLogService.class.getName(), started.getComponent().getClassName());
		// The service is created with the recorded intent and then given startCommand with flags 0
		// and start id 1, as Android would; the floating window exists only after this.
		ServiceController<ShowLogService> service = Robolectric.buildService(ShowLogService.class, started).create().startCommand(0, 1);
		// Me.window finds the attached floating window that contains the message container.
		View window = Me.window("layout_content_message");
		LinearLayout lines = (LinearLayout) window.findViewById(ResourceHelper.getIdId("layout_content_message"));

		// The SDK logs as the player goes on: an empty phone is refused.
		((EditText) login.findViewById(ResourceHelper.getIdId("well_come_ed_phone"))).setText("");
		App.later(600);
		login.findViewById(ResourceHelper.getIdId("well_come_bt_next")).performClick();
		App.later(100);
		// The refused empty phone must have added at least one child line to the container.
		assertTrue(lines.getChildCount() > 0);
		assertTrue(App.text(lines).contains("***  "));
		// Clear must remove every child line, leaving a count of 0.
		window.findViewById(ResourceHelper.getIdId("btn_show_log_clear")).performClick();
		assertEquals(0, lines.getChildCount());

		window.findViewById(ResourceHelper.getIdId("btn_show_log_close")).performClick();
		// Close asks for the service to stop, which Robolectric records as a stop intent instead
		// of destroying the service.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ShowLogService.class.getName(), stopped.getComponent().getClassName());
		// Destroying the service by hand finishes the stop. Me.window only matches views that
		// still have a parent, so null means the window was removed.
		service.destroy();
		assertNull(Me.window("layout_content_message"));
	}
}
