/*
 * Saves a user id and access token for the second of two device accounts before start. It then
 * checks that start goes straight to the welcome banner, that the stub saw a request carrying that
 * saved token, and that Lua's login callback got it once.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.zenvenix.lib.Preference;

/** A session saved by an earlier run is re-authorized at start without a screen. */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionTest {
	@Test
	public void savedSessionIsReauthorizedSilentlyAndLuaGetsItsToken() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500013", "Người chơi A", "0900500013", true),
				new GraphApi.Account("1500014", "Người chơi B", "0900500014", true));
		Preference.init(RuntimeEnvironment.getApplication());
		UserSession.getInstance().setUserId("1500014");
		UserSession.getInstance().setAccessToken("token-1500014");
		UserSession.getInstance().save();
		// The session is written and saved before App.start, so it is already stored when start
		// begins.
		App.start();
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertFalse(StubServer.seen("access_token=token-1500014").isEmpty());
		assertEquals(1, Ui.luaCount(App.LUA_LOGIN + ":token-1500014"));
	}
}
