/*
 * Checks that Lua's pay request fetches the payment list once, with the session's token and the
 * recharge type, and hides the Me button while the list is shown. Closing the list brings the
 * button back.
 */
package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import java.util.List;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PaymentApi;
import stubserver.StubServer;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;

/** Lua's pay opens the payment list on MoboSDK's domains and the session's params; close brings the Me button back. */
@RunWith(RobolectricTestRunner.class)
public class PayListTest {
	@Test
	public void payOpensTheListOnceAndClosingBringsTheMeButtonBack() throws Exception {
		Pay.startLoggedIn("1500002", "0900000002");
		// Player info is sent before paying, so the game info calls recorded later can be checked
		// for the recharge type.
		PlatformUtils.SdkGetPlayerInfoFromLua("{\"playerId\":\"p1\",\"playerName\":\"Hero\",\"serverId\":\"s1\"}");

		// SdkPayFromLua returns 0 for an accepted request.
		assertEquals(0, PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}"));
		Loopers.waitFor(() -> list() != null, 10000);
		assertNotNull(list());
		assertEquals("hideMebtnonPause", Pay.meButton());
		// a second pay while the list shows does nothing
		PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}");
		// Gives a duplicate fetch time to happen, so the count of one below means something.
		Loopers.settle(500);

		List<String> fetched = StubServer.seen("func=payment_list");
		assertEquals(1, fetched.size());
		// Removing StubServer.BASE leaves the path that the stub recorded, which must end in the
		// v25 endpoint.
		assertTrue(fetched.get(0).startsWith("GET " + PaymentApi.BASE.substring(StubServer.BASE.length()) + "v25?"));
		assertTrue(fetched.get(0).contains("access_token=token-1500002"));
		// This is the URL-encoded JSON pair "type_card":"card", built from the rechargeType that
		// Lua passed.
		assertTrue(fetched.get(0).contains("%22type_card%22%3A%22card%22"));
		// Index 1 is the second recorded game info call, the one made after the pay request.
		assertTrue(StubServer.seen("control=game&func=info").get(1).contains("%22type_card%22%3A%22card%22"));

		list().getDialog().findViewById(R.id.ivClose).performClick();
		Loopers.settle(200);
		assertNull(list());
		assertEquals("showMebtn", Pay.meButton());
	}

	/**
	 * Returns null whenever no list dialog is attached.
	 */
	private static DialogFragment list() {
		return (DialogFragment) MoboSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("PaymentMainDialog");
	}
}
