/*
 * Logs in with two trial accounts on the device, then asks for Lua's login again to reach the
 * login screen, whose list fills from the stub with both accounts. A truncated list reply fed
 * straight to handleResponse must leave the two rows in place. After accepting the policy and
 * opening the dropdown, picking the second row logs that account in. A second round picks a row
 * before the policy is accepted, answers the resulting dialog, types a new number and checks that
 * Next uses the typed number.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.zenvenix.lib.Message;

/** The login screen's dropdown lists the device's trial accounts ("700010"); a pick logs in. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {
	@Test
	public void dropdownListsTheDeviceAccountsAndAPickLogsIn() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1700011", "Người chơi A", "0900700011", false),
				new GraphApi.Account("1700012", "Người chơi B", "0900700012", false));
		App.start();
		WelcomeMessageLayer welcome = App.await(WelcomeMessageLayer.class);
		PlatformUtils.SdkLoginFromLua(8, 9);
		LoginPhoneView login = Ui.awaitNew(LoginPhoneView.class, welcome);
		ListView list = (ListView) Ui.find(login, "listView1");
		// The list is filled by a reply after the screen appears, so the adapter is polled until
		// it holds exactly the two device accounts.
		Loopers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		// a list reply cut off on the way does not parse: the list stays as it is
		login.handleResponse(new ResponseEvent(111, Message.fromJson("{\"code\":\"700010\",\"data\":[", Message.class)));
		assertEquals(2, list.getAdapter().getCount());
		App.tap(login, "mobo_login_ll_policy_checker");
		App.tap(login, "well_come_bt_clear_layout");
		assertEquals(View.VISIBLE, Ui.find(login, "input_phone_list_layout").getVisibility());
		assertTrue(App.text(list.getAdapter().getView(1, null, list)).contains("0900700012"));
		Ui.pick(list, 1);
		welcome = Ui.awaitNew(WelcomeMessageLayer.class, login);
		assertNotNull(welcome);
		assertEquals(1, Ui.luaCount("8:token-1700012"));

		// a pick before the policy is accepted, then another number typed: Next logs in with the typed number
		PlatformUtils.SdkLoginFromLua(10, 11);
		login = Ui.awaitNew(LoginPhoneView.class, welcome);
		ListView again = (ListView) Ui.find(login, "listView1");
		// Here only a non-empty list is needed, as row 0 is picked just to raise the policy
		// dialog.
		Loopers.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0, 10000);
		Ui.pick(again, 0);
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog1");
		App.later(600);
		Ui.type(login, "0900700013");
		App.tap(login, "well_come_bt_next");
		assertNotNull(Ui.awaitNew(WelcomeMessageLayer.class, login));
		assertEquals(1, Ui.luaCount("10:token-10900700013"));
	}
}
