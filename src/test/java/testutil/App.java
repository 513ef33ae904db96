package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MenuBackgroundView;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** Starts the game as the device and Lua do: AppActivity, then Lua's init and first login call. */
public final class App {
	/**
	 * Callback ids given to Lua. luaGot entries begin with them, for example "3:token-1001".
	 */
	public static final int LUA_LOGIN = 3, LUA_LOGIN_FAILED = 4, LUA_INIT = 5, LUA_LOGOFF = 6;

	private App() {
	}

	/** Launches AppActivity with the server stand-in, runs Lua's calls and waits for the first SDK screen. */
	public static ActivityController<AppActivity> start() throws Exception {
		StubServer.start();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		// Same order as Lua: utilities first, then SDK init with the init and logoff ids, then
		// login.
		PlatformUtils.InitUtilsFromLua(1, 2, 7);
		PlatformUtils.SdkInitFromLua(LUA_INIT, LUA_LOGOFF);
		PlatformUtils.SdkLoginFromLua(LUA_LOGIN, LUA_LOGIN_FAILED);
		// The wait's result is ignored, so start returns even if no screen appears within 20 s;
		// callers check for that.
		Loopers.waitFor(() -> current() != null, 20000);
		return controller;
	}

	/** The SDK screen now shown. */
	public static LayerBase current() {
		return GuiManager2.getInstance().getCurrentDialog();
	}

	/**
	 * Waits until an SDK screen of the class shows; returns it. A closed screen stays the SDK's
	 * current one, hidden, so it does not count.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends LayerBase> T await(Class<T> type) {
		Loopers.waitFor(() -> type.isInstance(current()) && current().isShown(), 15000);
		// Checked again because waitFor's result is not used. null means no such screen showed
		// within 15 s.
		return type.isInstance(current()) && current().isShown() ? (T) current() : null;
	}

	/** Lets time pass on the main looper (delayed work runs). */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets time pass (the SDK drops taps within 500 ms of each other), then taps the view of the id. */
	public static void tap(View root, String id) {
		// 600 ms is past the 500 ms window in which taps are dropped.
		later(600);
		root.findViewById(ResourceHelper.getIdId(id)).performClick();
		Loopers.settle(50);
	}

	/**
	 * Lets the welcome banner close. Its render thread draws the closing animation on a surface;
	 * Robolectric has none, so the frames are drawn by hand. Returns the banner.
	 */
	public static WelcomeMessageLayer closeWelcome() {
		WelcomeMessageLayer welcome = await(WelcomeMessageLayer.class);
		// Advances the main looper clock before the closing animation is driven.
		later(3100);
		MenuBackgroundView animation = (MenuBackgroundView) welcome.getChildAt(0);
		// Gives the animation a 400x100 surface, the same size as the bitmap below.
		animation.surfaceChanged(animation.getHolder(), 0, 400, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
		// Draws at most 20 frames and stops as soon as the overlay no longer shows.
		for (int i = 0; i < 20 && GuiManager2.getInstance().getGuiLayer().isShowing(); i++) {
			animation.draw(canvas);
			Loopers.settle(20);
		}
		return welcome;
	}

	/** What Lua got so far, as "id:value" and "release:id". */
	public static boolean luaGot(String call) {
		return Cocos2dxLuaJavaBridge.calls.contains(call);
	}

	/** All texts shown in the view tree. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	public static String text(Dialog dialog) {
		return text(dialog.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		// Skips hidden and gone views together with their children, so the text matches what is
		// visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so blank labels add no empty lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
