package vn.lanbevan.mobo.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.cocos2dx.platform.PlatformUtils;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.PaymentApi;
import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;

/** Shared steps of the payment jobs. */
final class Pay {
	private Pay() {
	}

	/** Starts the game with one account on the device, which signs in at start; waits for Lua's token and the welcome to end. */
	static void startLoggedIn(String moboId, String phone) throws Exception {
		// Reset before registering, so GraphApi state from earlier tests does not leak into this
		// start.
		GraphApi.reset();
		GraphApi.onEveryDevice(
				new GraphApi.Account(moboId, "Người chơi " + moboId, phone, false));
		App.start();
		App.await(WelcomeMessageLayer.class);
		// The token Lua receives is "token-" plus the moboId, for example "token-1500005".
		Loopers.waitFor(() -> App.luaGot(App.LUA_LOGIN + ":token-" + moboId), 10000);
		// Login counts as done only when no layer is flagged as showing, that is, when the welcome
		// has ended.
		Loopers.waitFor(() -> !LayerBase.showLayerFlag, 10000);
	}

	/** Lua pays while the payment list answers with the code; waits for the screen it opens. */
	static <T extends LayerBase> T payAndAwait(int listCode, Class<T> type) {
		// Static, so the code stays in force for every later payment-list request until it is
		// changed.
		PaymentApi.listCode = listCode;
		PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}");
		return App.await(type);
	}

	static void type(View root, String id, String text) {
		((EditText) root.findViewById(ResourceHelper.getIdId(id))).setText(text);
	}

	/** Waits for a ConfirmDialog newer than the one given. */
	static ConfirmDialog awaitConfirm(Dialog old) {
		// Comparing against old keeps an earlier ConfirmDialog that is still the latest from
		// satisfying the wait.
		Loopers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != old, 10000);
		// Checked again because waitFor may time out; null is then returned rather than the wrong
		// dialog.
		return ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != old
				? (ConfirmDialog) ShadowDialog.getLatestDialog() : null;
	}

	/** Taps button 0 or 1 of a ConfirmDialog. */
	static void press(ConfirmDialog dialog, int button) {
		dialog.findViewById(ResourceHelper.getIdId("confirm_dialog_button" + button)).performClick();
		// Settling lets the work the click posts run before the caller checks the result.
		Loopers.settle(50);
	}

	/** What the last Me button service start since the previous call asked for (null: none). */
	static String meButton() {
		Intent last = null;
		// Drains every queued service start, so the next call sees only newer ones; the last start
		// wins.
		for (Intent i; (i = shadowOf(MoboSDK.getInstance().getActivity()).getNextStartedService()) != null;) {
			last = i;
		}
		return last == null ? null : last.getStringExtra("mebtn");
	}

	static String string(String name) {
		return MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId(name));
	}
}
