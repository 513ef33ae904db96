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
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** Job 5: the login screen's dropdown lists the device's trial accounts ("700010"); a pick logs in. */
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
		Loopers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		App.tap(login, "mobo_login_ll_policy_checker");
		App.tap(login, "well_come_bt_clear_layout");
		assertEquals(View.VISIBLE, Ui.find(login, "input_phone_list_layout").getVisibility());
		assertTrue(App.text(list.getAdapter().getView(1, null, list)).contains("0900700012"));
		Ui.pick(list, 1);
		assertNotNull(Ui.awaitNew(WelcomeMessageLayer.class, login));
		assertEquals(1, Ui.luaCount("8:token-1700012"));
	}
}
