/*
 * Exercises the kick poll while logged in, with player info sent from Lua. The stub answers
 * check_kick on a one-second interval, and the test loops until the matching dialog shows. The
 * continue code gives a two-button dialog about another device, whose first button leaves the Me
 * button enabled. The sign-out code gives a one-button dialog that leads to a new login screen and
 * calls Lua's logoff callback once.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** While logged in and playing, the kick poll's "600013" lets the user go on, "600012" signs out. */
@RunWith(RobolectricTestRunner.class)
public class KickPollTest {
	@Test
	public void kickPollShowsItsDialogs() throws Exception {
		GraphApi.reset();
		GraphApi.kickPoll = true;
		GraphApi.kickDuration = 1;
		GraphApi.codes.put("user/check_kick", "600013");
		GraphApi.onEveryDevice(
				new GraphApi.Account("1600012", "Người chơi A", "0900600012", true));
		App.start();
		WelcomeMessageLayer welcome = App.await(WelcomeMessageLayer.class);
		PlatformUtils.SdkGetPlayerInfoFromLua("{\"playerId\":\"7\",\"playerName\":\"A\",\"serverId\":\"1\"}");
		awaitKickDialog("btnMoboDialog2");
		assertTrue(App.text(GuiManager2.dialog).contains("thiết bị khác"));
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog1");
		assertTrue(GuiManager2.meButtonEnabled);

		GraphApi.codes.put("user/check_kick", "600012");
		awaitKickDialog("btnMoboDialog1ForceUpdate");
		App.tap(GuiManager2.dialog.getWindow().getDecorView(), "btnMoboDialog1ForceUpdate");
		assertNotNull(Ui.awaitNew(LoginPhoneView.class, welcome));
		assertEquals(1, Ui.luaCount(App.LUA_LOGOFF + ":"));
	}

	/** Lets the poll run each second until its dialog (the one with the button) shows. */
	private static void awaitKickDialog(String button) {
		// Stops once a showing dialog holds the wanted button, for at most 20 rounds. Each other
		// round dismisses a dialog lacking that button so the next reply can show its own, then
		// calls App.later(1000) and settles 300 ms so the poll can run again.
		for (int i = 0; i < 20 && !(showing() && Ui.find(GuiManager2.dialog.getWindow().getDecorView(), button) != null); i++) {
			if (showing()) {
				GuiManager2.dialog.dismiss();
			}
			App.later(1000);
			Loopers.settle(300);
		}
	}

	private static boolean showing() {
		return GuiManager2.dialog != null && GuiManager2.dialog.isShowing();
	}
}
