package vn.lanbevan.mobo.me;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.GameListLayer;
import vn.lanbevan.mobo.view.METouchService;

/** A logged-in start up to the Me button, and what a person does with the button's windows. */
final class Me {
	/**
	 * The account id the stub serves on every device. Tests build its token as "token-" + USER.
	 */
	static final String USER = "1500200";

	private Me() {
	}

	/** Starts logged in (the device's account on the stand-in), lets the welcome banner close. */
	static ActivityController<AppActivity> loggedIn(boolean events) throws Exception {
		GraphApi.reset();
		GraphApi.events = events;
		GraphApi.onEveryDevice(
				new GraphApi.Account(USER, "Người chơi Me", "0900200200", true));
		ActivityController<AppActivity> game = App.start();
		closeWelcome();
		return game;
	}

	/** Lets the welcome banner close, then runs the Me service the SDK started. */
	static void closeWelcome() {
		App.closeWelcome();
		runStartedServices();
	}

	/**
	 * One service across calls. It is created on the first METouchService intent and set back to
	 * null when a stop is handled, so the next start creates a fresh one.
	 */
	static ServiceController<METouchService> service;

	/**
	 * Runs the Me service as Android would: created once, then each intent the SDK started. The SDK
	 * reuses one Intent (GuiManager2.meIntent), so this runs after each SDK step that starts it.
	 */
	static void runStartedServices() {
		Intent intent;
		// Each call takes one intent off the queue. The loop drains it and ends at null.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other services are drained and dropped.
			if (!METouchService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(METouchService.class, intent).create();
			}
			// Each intent gets its own onStartCommand, as repeated startService calls would.
			service.withIntent(intent).startCommand(0, 1);
		}
		App.later(400);
	}

	/** Android stops the service when the SDK asks it to. */
	static void runStoppedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			// Stop requests for other services, or that arrive with no service running, are
			// drained and ignored.
			if (service != null && METouchService.class.getName().equals(intent.getComponent().getClassName())) {
				service.destroy();
				service = null;
			}
		}
	}

	/** The floating window holding the view with the id, or null. */
	static View window(String id) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Views without a parent are skipped, so a window taken off screen is not returned.
			if (v.getParent() != null && v.findViewById(ResourceHelper.getIdId(id)) != null) {
				return v;
			}
		}
		return null;
	}

	/** Taps the Me button (taps closer than 400 ms of wall-clock time count as one). */
	static void tapMeButton() {
		// Waiting 450 ms, more than the 400 ms window, keeps this tap from merging with the
		// previous one.
		Loopers.settle(450);
		App.later(500);
		window("my_popup_me_button").performClick();
		App.later(200);
	}

	/** The view with the id, if it is on screen in one of the floating windows. */
	static View shown(String id) {
		View window = window(id);
		View v = window == null ? null : window.findViewById(ResourceHelper.getIdId(id));
		// isShown() is false when the view or any ancestor is hidden, so a folded menu gives null
		// even while its window exists.
		return v != null && v.isShown() ? v : null;
	}

	/** Opens the game panel on its event tab through the button's menu. */
	static GameListLayer openEventTab() {
		tapMeButton();
		shown("popup_event_left").performClick();
		return App.await(GameListLayer.class);
	}

	/**
	 * x and y here are the window's screen position. The cast holds only for a view added as a
	 * window root.
	 */
	static WindowManager.LayoutParams place(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/**
	 * A finger drag by (dx, dy) from (x, y), screen coordinates; the window follows the finger, so
	 * inside the button the finger stays where it pressed.
	 */
	static void drag(View v, float x, float y, float dx, float dy) {
		// Events are 50 ms apart: a half-way move, then the full move. With dx = -540 the finger
		// passes x - 270, then x - 540.
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(v, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(v, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy);
		App.later(100);
	}

	private static void touch(View v, long t, int action, float rawX, float rawY) {
		// Raw coordinates carry the screen position. The local position is pinned to the view's
		// centre, so the finger stays put inside the window.
		MotionEvent event = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
		event.setLocation(v.getWidth() / 2f, v.getHeight() / 2f);
		v.dispatchTouchEvent(event);
		// The event goes back to the pool and must not be touched after this.
		event.recycle();
	}

}
