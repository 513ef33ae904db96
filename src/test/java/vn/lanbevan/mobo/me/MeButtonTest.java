/*
 * With events on, the test logs in and follows the floating Me button's window position through a
 * drag, a hide and show, and an activity pause and resume. The position is read from the window's
 * LayoutParams x and y. The saved copy is read back from Preference as strings. Each SDK call or
 * lifecycle step is followed by Me.runStartedServices, because the service only handles the
 * intents the test hands it.
 */
package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.zenvenix.lib.Preference;

/** The floating Me button after the welcome banner: drag, snap, saved place, hide/show, pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class MeButtonTest {
	@Test
	public void buttonShowsAfterWelcomeSnapsToAnEdgeKeepsItsPlaceAndFollowsTheGame() throws Exception {
		ActivityController<AppActivity> game = Me.loggedIn(true);
		View button = Me.window("my_popup_me_button");
		assertNotNull(button);
		int screenWidth = game.get().getResources().getDisplayMetrics().widthPixels;
		// The button starts flush with the right edge: x is the screen width minus the button
		// width.
		assertEquals(screenWidth - button.getWidth(), Me.place(button).x);
		int y = Me.place(button).y;

		// Dragged towards the left half at mid-height, it snaps to the left edge.
		Me.drag(button, Me.place(button).x + 20, y + 20, -screenWidth / 2, 30);
		// A leftward move of half the screen ends in the left half, so x snaps to 0, while y keeps
		// the 30 px moved.
		assertEquals(0, Me.place(button).x);
		assertEquals(y + 30, Me.place(button).y);

		MoboSDK.getInstance().hideMebutton();
		Me.runStartedServices();
		assertNull(Me.window("my_popup_me_button"));
		// Hiding saves the snapped position, so x is stored as "0" and y as y + 30.
		assertEquals("0", Preference.getInstance().get("mebuttonXPosition"));
		assertEquals(String.valueOf(y + 30), Preference.getInstance().get("mebuttonYPosition"));
		MoboSDK.getInstance().showMeButton();
		Me.runStartedServices();
		button = Me.window("my_popup_me_button");
		assertEquals(0, Me.place(button).x);
		assertEquals(y + 30, Me.place(button).y);

		game.pause();
		Me.runStartedServices();
		// Pausing both starts and stops the service, so both queues are drained; the destroy in
		// runStoppedServices removes the window.
		Me.runStoppedServices();
		assertNull(Me.window("my_popup_me_button"));
		game.resume();
		Me.runStartedServices();
		button = Me.window("my_popup_me_button");
		assertNotNull(button);
		assertEquals(0, Me.place(button).x);
		assertEquals(y + 30, Me.place(button).y);
	}
}
