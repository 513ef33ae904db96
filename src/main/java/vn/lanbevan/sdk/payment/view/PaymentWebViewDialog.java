/*
 * Dialog that shows a payment page in a WebView, with the URL and title passed as fragment
 * arguments by newInstance. The page loads through PaymentWebViewClient, which receives the notify
 * callback. Close dismisses the dialog and reports to the SDK listener and the callback. Back
 * reopens PaymentMainDialog with the same callback. Home reloads the link stored in
 * PaymentRequestManager through CommonUtils.buildWapLink.
 */
package vn.lanbevan.sdk.payment.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.utils.DownloadImageTask;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.manager.FontManager;
import vn.lanbevan.sdk.payment.manager.PaymentListStore;
import vn.lanbevan.sdk.payment.manager.PaymentRequestManager;
import vn.lanbevan.sdk.payment.common.PaymentWebViewClient;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.lanbevan.sdk.payment.utils.CommonUtils;
import vn.zenvenix.lib.OnSdkNotify;

public class PaymentWebViewDialog extends PaymentBaseDialog implements OnClickListener
{
  private WebView webView;
  private ImageView closeButton;
  private ImageView backButton;
  private ImageView homeButton;
  private ImageView footerIcon;
  private String url;
  private String title;

  /**
   * Arguments survive fragment recreation, unlike constructor parameters; onCreateView reads them
   * back under the same keys.
   */
  public static PaymentWebViewDialog newInstance(String link, String title) {
    PaymentWebViewDialog dialog = new PaymentWebViewDialog();
    Bundle bundle = new Bundle();
    bundle.putString("WV_URL", link);
    bundle.putString("WV_TITLE", title);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public void onClick(View view) {
    if (view == closeButton) {
      dismiss();
      
      if (FontManager.getInstance().getSdkNotify() != null) {
        FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001", 
            OnSdkNotify.CLOSE, 
            "");
      }
      
      if (PaymentWebViewDialog.this.notify != null) {
        PaymentWebViewDialog.this.notify.callback("close_payment");
      }
    } else if (view == backButton) {
      // The main dialog is shown on the SDK's activity and receives this dialog's notify, so a
      // later close still reaches the same callback.
      dismiss();
      PaymentMainDialog dialog = PaymentMainDialog.newInstance();
      dialog.show(PaymentSdk.getInstance().getActivity().getFragmentManager(), "PaymentMainDialog");
      dialog.setNotify(PaymentWebViewDialog.this.notify);
    } else if (view == homeButton) {
      // Rebuilding produces a new otp and token for the current time, whereas reloading the stored
      // url would resend the old ones.
      String url = CommonUtils.buildWapLink(PaymentRequestManager.getInstance().getDataSource().getUrl());
      webView.loadUrl(url);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.payment_webview_dialog, container, false);
    webView = (WebView) view.findViewById(R.id.wvWebContent);
    closeButton = (ImageView) view.findViewById(R.id.ivWebClose);
    backButton = (ImageView) view.findViewById(R.id.ivWebBack);
    homeButton = (ImageView) view.findViewById(R.id.ivWebHome);
    footerIcon = (ImageView) view.findViewById(R.id.ivWebFooterIcon);
    // Uses the same payment data icon that the main dialog shows as its logo.
    DownloadImageTask downloadTask = new DownloadImageTask(footerIcon);
    downloadTask.execute(PaymentListStore.getInstance().getPaymentData().getIcon());
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    homeButton.setOnClickListener(this);

    // With an empty or missing URL, the WebView is left blank, with no client or settings applied.
    url = getArguments().getString("WV_URL");
    if (!TextUtils.isEmpty(url)) {
      // Built here, so notify must be set before the views are created; a null notify is passed on
      // as it is.
      PaymentWebViewClient webViewClient =
          new PaymentWebViewClient(getActivity(), PaymentWebViewDialog.this.notify);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setAppCacheEnabled(true);
      webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setSavePassword(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setSupportZoom(true);
      webView.getSettings().setBuiltInZoomControls(true);
      webView.setWebViewClient(webViewClient);
      webView.loadUrl(url);
      webView.requestFocus();
    }
    
    // With no title, the layout's own title text stays.
    title = getArguments().getString("WV_TITLE");
    if (!TextUtils.isEmpty(title)) {
      ((TextView)view.findViewById(R.id.tvWebMainTitle)).setText(title);
      ((TextView)view.findViewById(R.id.tvWebMainTitle)).setTextColor(0xFF3D3D3D);
      ((TextView)view.findViewById(R.id.tvWebMainTitle)).setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
      ((TextView)view.findViewById(R.id.tvWebMainTitle)).setGravity(Gravity.CENTER);
    }

    return view;
  }
}
