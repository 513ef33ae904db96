/*
 * Lua sends player info before login while the NTP call fails. The test checks that the info is
 * held, is stored in MoboSDK and MTSDK, and goes out as exactly one game/info request once the
 * retry succeeds. After login, a second player info must go out straight away with the session's
 * token. MEUtil.gameInfoPending marks the held state, and every game/info request must carry the
 * REG_ID prefix.
 */
package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;

/** Lua's player info reaches MoboSDK, the event SDK and the server (game/info with the push id). */
@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {
	/**
	 * This is matched as a substring, so only the start of the reg_id value is fixed.
	 */
	private static final String REG_ID = "reg_id=standin-reg-";

	@Test
	public void playerInfoSentBeforeNtpWaitsIsReplayedAndLaterInfoGoesStraightOut() throws Exception {
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account("1500001", "Người chơi", "0900000001", true));
		GraphApi.failing.add("init/ntp");
		StubServer.start();
		Robolectric.buildActivity(AppActivity.class).setup();
		PlatformUtils.InitUtilsFromLua(1, 2, 7);
		PlatformUtils.SdkInitFromLua(App.LUA_INIT, App.LUA_LOGOFF);
		// Player info arrives before SdkLoginFromLua, while the clock is not yet synced.
		PlatformUtils.SdkGetPlayerInfoFromLua("{\"playerId\":\"p1\",\"playerName\":\"Hero\",\"serverId\":\"s1\"}");
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);

		// NTP fails: the push id has come, the game info waits for the clock
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 15000);
		assertTrue(MEUtil.gameInfoPending);
		assertTrue(StubServer.seen("control=game&func=info").isEmpty());
		// The Lua keys are renamed: playerId becomes character_id, playerName becomes
		// character_name, and serverId becomes server_id.
		assertEquals("{\"character_id\":\"p1\",\"character_name\":\"Hero\",\"server_id\":\"s1\"}", MoboSDK.getInfoGame());
		assertEquals(MoboSDK.getInfoGame(), MTSDK.gameData);

		// retry: NTP syncs and the waiting game info goes out
		GraphApi.failing.remove("init/ntp");
		ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getIdId("confirm_dialog_button0")).performClick();
		Loopers.waitFor(() -> !StubServer.seen("control=game&func=info").isEmpty(), 10000);
		// Settling after the first request lets a duplicate send show up, which the size check of
		// 1 would catch.
		Loopers.settle(300);
		List<String> sent = StubServer.seen("control=game&func=info");
		assertEquals(1, sent.size());
		// The JSON arrives URL-encoded, so "character_id":"p1" is matched in its percent-encoded
		// form.
		assertTrue(sent.get(0).contains(REG_ID) && sent.get(0).contains("%22character_id%22%3A%22p1%22"));
		assertFalse(MEUtil.gameInfoPending);

		// logged in, a new player info goes straight to the server with the session's token
		App.await(WelcomeMessageLayer.class);
		PlatformUtils.SdkGetPlayerInfoFromLua("{\"playerId\":\"p2\",\"playerName\":\"Hero\",\"serverId\":\"s2\"}");
		Loopers.waitFor(() -> StubServer.seen("control=game&func=info").size() == 2, 5000);
		String second = StubServer.seen("control=game&func=info").get(1);
		// This send carries the logged-in session's token as well as the reg_id.
		assertTrue(second.contains("p2") && second.contains("access_token=token-1500001") && second.contains(REG_ID));
		// MTSDK's copy follows every update, not only the first.
		assertEquals(MoboSDK.getInfoGame(), MTSDK.gameData);
	}
}
