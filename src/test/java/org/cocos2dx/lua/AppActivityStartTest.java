/*
 * Starts the game with App.start. It expects Lua's init to succeed, StubServer to see func=server
 * and /graph requests, and a LoginPhoneView to appear.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testutil.App;
import vn.lanbevan.mobo.view.LoginPhoneView;

/** The start: also the README's start command, which prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {
	@Test
	public void startGoesThroughDomainsNtpAndInitToTheLoginScreen() throws Exception {
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		// Prints the login view's texts, or the current screen when the login screen never
		// appeared, before the assertions run, so a failing run still shows what was on screen.
		System.out.println("=== Screen ===\n" + (login == null ? App.current() : App.text(login)) + "==============");
		assertTrue(App.luaGot(App.LUA_INIT + ":succed"));
		assertFalse(StubServer.seen("func=server").isEmpty());
		assertFalse(StubServer.seen("/graph").isEmpty());
		assertTrue(login != null);
	}
}
