package testutil;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LayerBase;

/** Starts the game as the device and Lua do: AppActivity, then Lua's init and first login call. */
public final class App {
	public static final int LUA_LOGIN = 3, LUA_LOGIN_FAILED = 4, LUA_INIT = 5, LUA_LOGOFF = 6;

	private App() {
	}

	/** Launches AppActivity with the server stand-in, runs Lua's calls and waits for the first SDK screen. */
	public static ActivityController<AppActivity> start() throws Exception {
		StubServer.start();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		PlatformUtils.InitUtilsFromLua(1, 2, 7);
		PlatformUtils.SdkInitFromLua(LUA_INIT, LUA_LOGOFF);
		PlatformUtils.SdkLoginFromLua(LUA_LOGIN, LUA_LOGIN_FAILED);
		Loopers.waitFor(() -> current() != null, 20000);
		return controller;
	}

	/** The SDK screen now shown. */
	public static LayerBase current() {
		return GuiManager2.getInstance().getCurrentDialog();
	}

	/** Waits until an SDK screen of the class shows; returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends LayerBase> T await(Class<T> type) {
		Loopers.waitFor(() -> type.isInstance(current()), 15000);
		return type.isInstance(current()) ? (T) current() : null;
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
