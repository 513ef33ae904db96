/*
 * Sets the stub's level to 5, logs the single device account in, and checks the welcome banner:
 * the level model holds 5, the banner shows the account name, and the GUI layer is up. After
 * App.closeWelcome the layer is hidden, the Me button is enabled, and a started service carries
 * mebtn set to showMebtn.
 */
package vn.lanbevan.mobo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GraphApi;
import testutil.App;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** The welcome banner after a login: level fetched, user named, banner closes, Me button allowed. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Test
	public void bannerNamesTheUserThenClosesAndAllowsTheMeButton() throws Exception {
		GraphApi.reset();
		GraphApi.level = "5";
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500015", "Người chơi A", "0900500015", true));
		App.start();
		WelcomeMessageLayer welcome = App.await(WelcomeMessageLayer.class);
		assertEquals(5, ModelLevel.getInstance().getLevel());
		assertTrue(App.text(welcome).contains("Người chơi A"));
		assertTrue(GuiManager2.getInstance().getGuiLayer().isShowing());

		App.closeWelcome();
		assertFalse(GuiManager2.getInstance().getGuiLayer().isShowing());
		assertTrue(GuiManager2.meButtonEnabled);
		// peekNextStartedService reads the queued service intent without removing it from the
		// queue.
		Intent me = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("showMebtn", me.getStringExtra("mebtn"));
	}
}
