/*
 * Checks that Lua's share of a link, under a callback id, reports ok to that id and then releases
 * it. It also checks that a share result with an empty Intent, as when no post id comes back,
 * still reports ok.
 */
package vn.lanbevan.mobo.signin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.WXUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;

/** Lua shares a link through the Facebook share dialog and hears back. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void luaSharesALinkAndGetsOk() throws Exception {
		// get() returns the started AppActivity, which deliverResult needs later.
		AppActivity activity = App.start().get();
		String url = StubServer.BASE + "/share/event";
		// The id given here prefixes the result string and the release message that Lua receives.
		WXUtils.shareInitFromLua(8);
		WXUtils.shareFromLua(new JSONObject().put("url", url).put("title", "Event").put("msg", "Join me").toString());

		assertTrue(Loopers.waitFor(() -> App.luaGot("8:{\"result\":\"ok\"}"), 5000));
		assertTrue(App.luaGot("release:8"));
		// The dialog's logged content shows that the message and URL from Lua's JSON were passed
		// on.
		String shown = ShadowLog.getLogsForTag("ShareDialog").toString();
		assertTrue(shown, shown.contains("description=Join me url=" + url));

		// the dialog may report a share without a post id: Lua still hears ok
		WXUtils.shareInitFromLua(9);
		// Sends the share request code straight to the callback manager, with no dialog and an
		// empty Intent.
		CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
				Activity.RESULT_OK, new Intent());
		assertTrue(Loopers.waitFor(() -> App.luaGot("9:{\"result\":\"ok\"}"), 5000));
		assertTrue(App.luaGot("release:9"));
	}
}
