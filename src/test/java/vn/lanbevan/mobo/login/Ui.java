package vn.lanbevan.mobo.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.robolectric.Robolectric;

import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LayerBase;

/** What a person does on the SDK's screens, and what Lua got. */
final class Ui {
	private Ui() {
	}

	/** App.start without waiting for a screen: Lua's init and first login call. */
	static void launch() throws Exception {
		// The order follows the game: stub server, activity, Lua's init, then Lua's first login
		// call.
		StubServer.start();
		Robolectric.buildActivity(AppActivity.class).setup();
		PlatformUtils.InitUtilsFromLua(1, 2, 7);
		PlatformUtils.SdkInitFromLua(App.LUA_INIT, App.LUA_LOGOFF);
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
	}

	/** Logs in on the login screen with a phone, as a person does. */
	static void phoneLogin(LayerBase login, String phone) {
		App.tap(login, "mobo_login_ll_policy_checker");
		type(login, phone);
		App.tap(login, "well_come_bt_next");
	}

	static View find(View root, String id) {
		return root.findViewById(ResourceHelper.getIdId(id));
	}

	static void type(View root, String phone) {
		((EditText) find(root, "well_come_ed_phone")).setText(phone);
	}

	static void pick(ListView list, int position) {
		App.later(600);
		// A row view built with no view to reuse is clicked, with the position also passed as its
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for a new screen of the type (not the one given). */
	@SuppressWarnings("unchecked")
	static <T extends LayerBase> T awaitNew(Class<T> type, LayerBase old) {
		// The wait's result is not used; the check is repeated, so a timeout returns null for the
		// caller's assertNotNull.
		Loopers.waitFor(() -> type.isInstance(App.current()) && App.current() != old, 15000);
		return type.isInstance(App.current()) && App.current() != old ? (T) App.current() : null;
	}

	/** Lets Lua's GL-thread calls and replies arrive, then counts how often Lua got the call. */
	static int luaCount(String call) {
		// Settles first because Lua's calls come after the replies. The call string must match
		// exactly.
		Loopers.settle(200);
		return Collections.frequency(Cocos2dxLuaJavaBridge.calls, call);
	}
}
