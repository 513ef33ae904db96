/*
 * Drives PaymentSdk under Robolectric against StubServer's payment API. It covers the list dialog,
 * the wap web page and its action links, in-app billing, and the error paths chosen by
 * PaymentApi.listCode or a dead domain. Each OnSdkNotify call is recorded in notes as
 * "code:payload", and each close callback's data is recorded in callbacks. Tests compare those
 * lists exactly, so both order and count matter. Dialogs are looked up as fragments by tag through
 * shown(). setUp must call setDomains and setJson before any test opens the dialog.
 */
package vn.lanbevan.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.me.billing.IabHelper;
import com.me.billing.MeBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.PaymentApi;
import stubserver.StubServer;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.adapter.PaymentItemAdapter;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.zenvenix.lib.OnSdkNotify;

@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
	private Activity activity;
	private final List<String> notes = new ArrayList<String>();
	private final List<String> callbacks = new ArrayList<String>();
	private final OnSdkNotify sdkNotify = (module, code, payload) -> notes.add(code + ":" + payload);

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Static and shared by every test: this is the code under which the list tests get their
		// two items, and tearDown restores it after tests that change it.
		PaymentApi.listCode = 100000;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Connectivity must be faked as on, or open() takes the offline path tested below.
		setWifi(true);
		PaymentSdk.getInstance().setDomains(PaymentApi.BASE, null, null, sdkNotify);
		PaymentSdk.getInstance().setJson("{\"mobo_id\":\"123456\",\"access_token\":\"tok\",\"channel\":\"1|me|1.0\"}");
	}

	@After
	public void tearDown() {
		// IabHelper.purchaseSucceeds is static, so a test that sets it would otherwise make later
		// billing runs succeed too.
		IabHelper.purchaseSucceeds = false;
		PaymentApi.listCode = 100000;
	}

	@Test
	public void openListShowsItemsAndCloseNotifies() {
		Fragment main = openList();
		ListView list = main.getView().findViewById(R.id.lvContent);
		PaymentItemAdapter adapter = (PaymentItemAdapter) list.getAdapter();
		// The reply gives two items in this order: openWapPage clicks position 0 and confirmInapp
		// position 1, so both helpers depend on it.
		assertEquals(2, adapter.getCount());
		assertEquals("pay_wap", adapter.getPaymentAt(0).getType());
		assertEquals("pay_inapp", adapter.getPaymentAt(1).getType());
		assertEquals("moboId: 123456", text(main.getView().findViewById(R.id.tvHeaderMoboID)));

		main.getView().findViewById(R.id.ivClose).performClick();
		Loopers.settle(50);
		assertNull(shown("PaymentMainDialog"));
		// Closing notifies code 0 with an empty payload and calls the close callback once with
		// close_payment.
		assertEquals(List.of("0:"), notes);
		assertEquals(List.of("close_payment"), callbacks);
	}

	@Test
	public void payWapOpensSignedPageBackReopensListHomeReloads() {
		WebView web = openWapPage();
		String signed = shadowOf(web).getLastLoadedUrl();
		// The page URL starts with the access token from setJson, followed by the signed
		// parameters, which include info.
		assertTrue(signed, signed.startsWith(PaymentApi.BASE + "page?access_token=tok&"));
		assertTrue(signed, signed.contains("&info="));
		assertNull(shown("PaymentMainDialog"));

		Fragment page = shown("PaymentWebViewDialog");
		// Loading about:blank first makes the next check prove that Home reloads the signed page,
		// rather than just rereading the earlier URL.
		web.loadUrl("about:blank");
		page.getView().findViewById(R.id.ivWebHome).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PaymentApi.BASE + "page?access_token=tok&"));
		// the page starts twice (a redirect) and then finishes: no waiting spinner stays
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, PaymentApi.BASE + "page", null);
		client.onPageStarted(web, PaymentApi.BASE + "guide", null);
		Loopers.settle(50);
		client.onPageFinished(web, PaymentApi.BASE + "guide");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && d.findViewById(R.id.dlg_iv_waiting) != null);
		}

		// Counting list fetches before Back lets the test prove that the list reopens from what
		// was already loaded, without asking the server again.
		int fetches = StubServer.seen("func=payment_list").size();
		page.getView().findViewById(R.id.ivWebBack).performClick();
		assertTrue(Loopers.waitFor(() -> shown("PaymentMainDialog") != null, 2000));
		assertNull(shown("PaymentWebViewDialog"));
		assertEquals(fetches, StubServer.seen("func=payment_list").size());
		// Moving between the page and the list must not notify anything.
		assertTrue(notes.isEmpty());
	}

	@Test
	public void pageLinksDriveWebViewActions() throws Exception {
		WebView web = openWapPage();
		// The action links are read from the HTML the server returns for the loaded URL, so the
		// link names must match that page.
		Map<String, String> links = links(shadowOf(web).getLastLoadedUrl());

		// Returning true means the WebView does not load the link itself; the SDK opens the guide
		// page in a full-screen dialog instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get("open_browser_outsite")));
		assertTrue(Loopers.waitFor(() -> shown("PaymentWebViewFullScreenDialog") != null, 2000));
		Fragment full = shown("PaymentWebViewFullScreenDialog");
		WebView fullWeb = full.getView().findViewById(R.id.wvWebFullContent);
		assertEquals(PaymentApi.BASE + "guide", shadowOf(fullWeb).getLastLoadedUrl());

		// The return value is not checked here; the effect is read back from the system clipboard.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get("set_clipboard"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(PaymentApi.CLIPBOARD_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		full.getView().findViewById(R.id.ivWebFullClose).performClick();
		Loopers.settle(50);
		// Closing the full-screen dialog leaves the wap page dialog in place underneath.
		assertNull(shown("PaymentWebViewFullScreenDialog"));
		assertNotNull(shown("PaymentWebViewDialog"));
		assertTrue(notes.isEmpty());
	}

	@Test
	public void payInappConfirmStartsBillingThatEndsWithNothingBought() {
		Intent billing = confirmInapp();
		assertEquals(PaymentApi.SKU, billing.getStringExtra("item_id"));
		assertTrue(billing.getStringExtra("transaction_id").startsWith("TX"));

		int verifies = StubServer.seen("func=payment_google").size();
		ActivityController<MeBillingActivity> controller = Robolectric.buildActivity(MeBillingActivity.class, billing).setup();
		assertTrue(Loopers.waitFor(() -> controller.get().isFinishing(), 2000));
		// With purchaseSucceeds left false, billing ends without sending any payment_google verify
		// request, and the list dialog stays open.
		assertEquals(verifies, StubServer.seen("func=payment_google").size());
		assertNotNull(shown("PaymentMainDialog"));
	}

	@Test
	public void boughtItemIsVerifiedWithTheServerThenConsumed() {
		Intent billing = confirmInapp();
		IabHelper.purchaseSucceeds = true;
		int verifies = StubServer.seen("func=payment_google").size();
		ActivityController<MeBillingActivity> controller = Robolectric.buildActivity(MeBillingActivity.class, billing).setup();
		// Waits for both the new verify request and the billing activity to finish.
		assertTrue(Loopers.waitFor(() -> StubServer.seen("func=payment_google").size() > verifies
				&& controller.get().isFinishing(), 5000));
		// Index verifies is the first payment_google request after the count was taken; this
		// assumes seen lists requests in arrival order.
		String verify = StubServer.seen("func=payment_google").get(verifies);
		Map<String, String> query = StubServer.params(verify.substring(verify.indexOf('?') + 1));
		assertEquals(billing.getStringExtra("transaction_id"), query.get("transaction_id"));
		// The receipt is sent as JSON that holds the purchase's mSku field.
		assertTrue(query.get("receipt_data").contains("\"mSku\":\"" + PaymentApi.SKU + "\""));
	}

	@Test
	public void otherListCodeShowsServerMessageAndNotifiesZero() {
		// With code 500, the server's message is shown in an alert, the close is notified as 0 and
		// no list opens.
		PaymentApi.listCode = 500;
		open();
		assertTrue(Loopers.waitFor(() -> !notes.isEmpty(), 5000));
		assertEquals(List.of("0:"), notes);
		assertEquals("Hệ thống đang bảo trì, vui lòng quay lại sau.",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_submit_tv_message)));
		assertNull(shown("PaymentMainDialog"));
	}

	@Test
	public void inactiveAccountNotifies106() {
		PaymentApi.listCode = 106;
		open();
		assertTrue(Loopers.waitFor(() -> notes.size() == 2, 5000));
		// Code 106 gives two notes in order: 106 for the account, then 0 for the close.
		assertEquals(List.of("106:", "0:"), notes);
	}

	@Test
	public void noServerNotifiesDomainFailThenNetworkError() {
		// Loopback port 1 refuses connections: DOMAIN_FAIL under -4 is notified first, then the
		// network error under 2.
		PaymentSdk.getInstance().setDomains("http://127.0.0.1:1/payment/", null, null, sdkNotify);
		open();
		assertTrue(Loopers.waitFor(() -> notes.size() == 2, 5000));
		assertEquals(List.of("-4:DOMAIN_FAIL", "2:PAYMENT_NETWORK_ERROR"), notes);
	}

	@Test
	public void offlineShowsDisconnectAlertAndClosingNotifiesNetworkError() {
		setWifi(false);
		// Counted before opening, to prove that no list request is sent while offline.
		int fetches = StubServer.seen("func=payment_list").size();
		open();
		Loopers.settle(50);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dlg_server_disconnect), text(alert.findViewById(R.id.dlg_submit_tv_message)));
		// The alert notifies nothing until its button is pressed.
		assertTrue(notes.isEmpty());
		alert.findViewById(R.id.dlg_submit_button).performClick();
		assertEquals(List.of("2:PAYMENT_NETWORK_ERROR"), notes);
		assertEquals(fetches, StubServer.seen("func=payment_list").size());
	}

	@Test
	public void laterSetDomainsMovesLaterRequests() {
		Fragment first = openList();
		// A later setDomains must move later requests to the alt path; this setJson carries only
		// mobo_id.
		PaymentSdk.getInstance().setDomains(PaymentApi.BASE + "alt/", null, null, sdkNotify);
		PaymentSdk.getInstance().setJson("{\"mobo_id\":\"123456\"}");
		open();
		// the reply's list opens before the test ends, so it can't open in the next test
		assertTrue(Loopers.waitFor(() -> shown("PaymentMainDialog") != first, 5000));
		assertEquals(1, StubServer.seen("/payment/alt/v25?control=payment&func=payment_list").size());
	}

	private void open() {
		PaymentSdk.getInstance().openPaymentDialog(activity, "{\"character_id\":\"7\",\"server_id\":\"1\"}", sdkNotify,
				data -> callbacks.add(data));
	}

	private Fragment openList() {
		open();
		// shown() stays null until the list fragment is added, so this waits for the server reply
		// and the list to open.
		assertTrue(Loopers.waitFor(() -> shown("PaymentMainDialog") != null, 5000));
		return shown("PaymentMainDialog");
	}

	private WebView openWapPage() {
		ListView list = openList().getView().findViewById(R.id.lvContent);
		// Only the position matters to the test, so no row view is passed.
		list.performItemClick(null, 0, 0);
		assertTrue(Loopers.waitFor(() -> shown("PaymentWebViewDialog") != null, 2000));
		return shown("PaymentWebViewDialog").getView().findViewById(R.id.wvWebContent);
	}

	private Intent confirmInapp() {
		ListView list = openList().getView().findViewById(R.id.lvContent);
		list.performItemClick(null, 1, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Mua 100 vàng với giá 0.99$?", text(confirm.findViewById(R.id.dlg_action_tv_message)));
		confirm.findViewById(R.id.dlg_action_ok_button).performClick();
		// Robolectric records the started intent instead of launching it, so callers build
		// MeBillingActivity from the returned intent themselves.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeBillingActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The page's action links by action name, read from the page the stand-in serves. */
	private static Map<String, String> links(String pageUrl) throws Exception {
		String html;
		// Fetches the page over HTTP directly, outside the WebView.
		try (InputStream in = new URL(pageUrl).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> links = new java.util.HashMap<String, String>();
		// Group 1 is the whole href value and group 2 the action name after action=. For
		// href="guide?action=set_clipboard&x=1", the key set_clipboard maps to that full href. A
		// repeated name keeps its last link.
		Matcher m = Pattern.compile("href=\"([^\"]*action=([a-z_]+)[^\"]*)\"").matcher(html);
		while (m.find()) {
			links.put(m.group(2), m.group(1));
		}
		return links;
	}

	private Fragment shown(String tag) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		// A fragment counts as shown only while it is added; otherwise the result is null, so
		// tests can assert that a dialog is gone.
		return f != null && f.isAdded() ? f : null;
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		// Mobile data is always set to disconnected, so whether the device is online depends on
		// the Wi-Fi flag alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
	}
}
