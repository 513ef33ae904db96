package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.ActivePhoneLayer;
import vn.lanbevan.mobo.view.CountrySelectView;
import vn.lanbevan.mobo.view.GuestPhoneView;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Payment code 106 for an account without a phone opens GuestPhoneView. */
@RunWith(RobolectricTestRunner.class)
public class GuestPhoneTest {
	@Test
	public void code106WithoutAPhoneLinksAPhoneOrSwitchesToItsOwnerOrChangesAccount() throws Exception {
		// An empty phone is what makes code 106 open GuestPhoneView.
		Pay.startLoggedIn("1500004", "");
		GuestPhoneView guest = Pay.payAndAwait(106, GuestPhoneView.class);
		assertNotNull(guest);

		// the country box (setting on) opens CountrySelectView; a pick comes back to the phone screen
		App.tap(guest, "layout_select_country_code");
		CountrySelectView countries = App.await(CountrySelectView.class);
		ListView list = (ListView) countries.findViewById(ResourceHelper.getIdId("country_select_list"));
		// Clicks the second row: the row's view, position 1 and id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		guest = App.await(GuestPhoneView.class);
		// The label must read "(+" + prefix + ")" for the country picked.
		String prefix = ModelInformation.getInstance().getCountry().getPrefix();
		assertEquals("(+" + prefix + ")", ((TextView) guest.findViewById(ResourceHelper.getIdId("tv_select_country_code"))).getText().toString());

		// a free phone ("500064") goes on to activation
		Pay.type(guest, "welcome_input_phone", "0900000044");
		App.tap(guest, "welcome_bt_next");
		ActivePhoneLayer phone = App.await(ActivePhoneLayer.class);
		assertNotNull(phone);
		App.tap(phone, "active_phone_next");
		LayerActiveAccount active = App.await(LayerActiveAccount.class);
		assertNotNull(active);
		assertEquals("0900000044", UserSession.getInstance().getPhone());
		App.tap(active, "header_close_imageview");

		// an ordinary error from the phone check: its button only closes the dialog, the account stays
		GraphApi.codes.put("account/check_phone", "500065");
		guest = Pay.payAndAwait(106, GuestPhoneView.class);
		Pay.type(guest, "welcome_input_phone", "0900000045");
		Dialog shown = ShadowDialog.getLatestDialog();
		App.tap(guest, "welcome_bt_next");
		ConfirmDialog error = Pay.awaitConfirm(shown);
		assertEquals(-2, error.tag);
		// Button 0 only closes the dialog. The session's id and token stay, and the phone screen
		// stays current.
		Pay.press(error, 0);
		assertEquals("1500004", UserSession.getInstance().getUserId());
		assertEquals("token-1500004", UserSession.getInstance().getAccessToken());
		assertSame(guest, App.current());
		// Codes are cleared so the next phone check does not answer 500065 again.
		GraphApi.codes.clear();
		App.tap(guest, "header_close_imageview");

		// a phone of another account ("500062"): switch to it, keeping the token; the game logs out and in again
		guest = Pay.payAndAwait(106, GuestPhoneView.class);
		Pay.type(guest, "welcome_input_phone", "0700000044");
		Dialog before = ShadowDialog.getLatestDialog();
		App.tap(guest, "welcome_bt_next");
		ConfirmDialog used = Pay.awaitConfirm(before);
		assertEquals(3, used.tag);
		Pay.press(used, 1);
		assertTrue(App.luaGot(App.LUA_LOGOFF + ":"));
		// The game would log in again after the logoff. Here the test calls in as Lua would.
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The new id is "1" followed by the typed phone.
		assertEquals("10700000044", UserSession.getInstance().getUserId());
		// Two logins carry the kept token: the first one and the one after the switch.
		Loopers.waitFor(() -> Collections.frequency(Cocos2dxLuaJavaBridge.calls, App.LUA_LOGIN + ":token-1500004") == 2, 10000);
		assertEquals(2, Collections.frequency(Cocos2dxLuaJavaBridge.calls, App.LUA_LOGIN + ":token-1500004"));
		Loopers.waitFor(() -> !LayerBase.showLayerFlag, 10000);

		// the phone is now the session's: 106 opens the activation, closing it restores the saved phone
		App.tap(Pay.payAndAwait(106, LayerActiveAccount.class), "header_close_imageview");

		// a phone of another account ("500063"): two confirmations, then the switch; the game logs out and in again
		guest = Pay.payAndAwait(106, GuestPhoneView.class);
		Pay.type(guest, "welcome_input_phone", "0800000044");
		before = ShadowDialog.getLatestDialog();
		App.tap(guest, "welcome_bt_next");
		ConfirmDialog owner = Pay.awaitConfirm(before);
		assertEquals(0, owner.tag);
		Pay.press(owner, 1);
		ConfirmDialog confirm = Pay.awaitConfirm(owner);
		assertEquals(2, confirm.tag);
		Pay.press(confirm, 1);
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		assertNotNull(App.await(WelcomeMessageLayer.class));
		assertEquals("10800000044", UserSession.getInstance().getUserId());
		// the owner's account comes without a token (the server gives none): Lua gets no token for it
		assertEquals(2, Collections.frequency(Cocos2dxLuaJavaBridge.calls, App.LUA_LOGOFF + ":"));
		assertEquals(2, Collections.frequency(Cocos2dxLuaJavaBridge.calls, App.LUA_LOGIN + ":token-1500004"));
		Loopers.waitFor(() -> !LayerBase.showLayerFlag, 10000);
		App.tap(Pay.payAndAwait(106, LayerActiveAccount.class), "header_close_imageview");

		// "change account" logs out to the login screen
		guest = Pay.payAndAwait(106, GuestPhoneView.class);
		App.tap(guest, "change_account");
		assertNotNull(App.await(LoginPhoneView.class));
		// Change account adds the third logoff and leaves no user id in the session.
		assertEquals(3, Collections.frequency(Cocos2dxLuaJavaBridge.calls, App.LUA_LOGOFF + ":"));
		assertEquals(null, UserSession.getInstance().getUserId());
	}
}
