/*
 * Checks that when the stub server reports two accounts for the device, start shows the
 * single-sign-on list holding both phone numbers. It also checks that picking the second row
 * reaches the welcome banner, with Lua's login callback receiving that account's token exactly
 * once.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphApi;
import testutil.App;
import vn.lanbevan.mobo.view.SingleSignOnView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** With several accounts on the device the start lists them; a pick signs in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignInPickTest {
	@Test
	public void severalAccountsAreListedAndThePickedOneSignsIn() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500011", "Người chơi A", "0900500011", true),
				new GraphApi.Account("1500012", "Người chơi B", "0900500012", true));
		App.start();
		SingleSignOnView sso = App.await(SingleSignOnView.class);
		assertNotNull(sso);
		assertTrue(App.text(sso).contains("0900500011") && App.text(sso).contains("0900500012"));
		// Row index 1 is the second account, 1500012, so the count below looks for that account's
		// token and not the first one's.
		Ui.pick((ListView) Ui.find(sso, "sso_list"), 1);
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-1500012"));
	}
}
