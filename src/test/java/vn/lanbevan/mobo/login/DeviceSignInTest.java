/*
 * Checks the start path for a device with a single account: the app reaches the welcome banner,
 * the stub server has logged an authorize_device call, and Lua's login callback got that account's
 * token exactly once.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** The device's only account signs in at start (authorize device "500010"). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignInTest {
	@Test
	public void oneAccountOnTheDeviceSignsInAtStartAndLuaGetsItsTokenOnce() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500010", "Người chơi A", "0900500010", true));
		App.start();
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertFalse(StubServer.seen("func=authorize_device").isEmpty());
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-1500010"));
	}
}
