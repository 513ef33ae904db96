/*
 * Shows a web page and an optional title in a non-cancelable dialog fragment that fills the
 * screen. newInstance stores the URL and title in the fragment arguments, onCreateView reads them
 * back to set up the WebView and the title view, and onStart sizes the dialog window to the
 * display. The close button is the only control this code wires to dismiss it. Page navigation is
 * handled by a PaymentWebViewClient built with the inherited notify value.
 */
package vn.lanbevan.sdk.payment.view;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.common.PaymentWebViewClient;
import vn.lanbevan.sdk.payment.manager.FontManager;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;

public class PaymentWebViewFullScreenDialog extends PaymentBaseDialog implements View.OnClickListener {
    private ImageView closeButton;
    private WebView webView;
    private String url;
    private String title;


    /**
     * Needs the dialog's window, so it must run after the dialog exists, which is why onStart
     * calls it.
     */
    private void applyFullScreenLayout() {
        setCancelable(false);
        // calculate screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Taking the larger and smaller display sides gives the same pair whatever the current
        // rotation reports.
        int width = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
        int height = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
        // apply screen size to dialog's window
        if (UrlParamUtils.getConfigurationOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the short side becomes the width: for 1080x1920 metrics, width is 1920
            // and height 1080, so the window is set to 1080 wide and 1920 tall.
            getDialog().getWindow().setLayout(height, width);
        } else {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * The keys written here must match the ones onCreateView reads; the arguments also survive
     * fragment re-creation, unlike fields.
     */
    public static PaymentWebViewFullScreenDialog newInstance(String url, String title) {
        PaymentWebViewFullScreenDialog fragment = new PaymentWebViewFullScreenDialog();
        Bundle args = new Bundle();
        args.putString("WV_URL", url);
        args.putString("WV_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Other views may share this listener, so only the close button dismisses.
        if (v == closeButton) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_webview_fullscreen_dialog, container, false);

        webView = (WebView) view.findViewById(R.id.wvWebFullContent);
        closeButton = (ImageView) view.findViewById(R.id.ivWebFullClose);
        closeButton.setOnClickListener(this);

        // A null or empty URL skips all WebView setup, leaving a blank page.
        url = getArguments().getString("WV_URL");


        if (!TextUtils.isEmpty(url)) {
            // JavaScript is turned on before the client is attached and before loadUrl, so the
            // first page load already uses these settings.
            PaymentWebViewClient webViewClient = new PaymentWebViewClient(getActivity(), notify);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSavePassword(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        }

        // With no title the title view keeps its layout defaults.
        title = getArguments().getString("WV_TITLE");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tvWebFullMainTitle)).setText(title);
            ((TextView) view.findViewById(R.id.tvWebFullMainTitle)).setTextColor(0xFF3D3D3D);
            ((TextView) view.findViewById(R.id.tvWebFullMainTitle)).setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
            ((TextView) view.findViewById(R.id.tvWebFullMainTitle)).setGravity(Gravity.CENTER);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart so the dialog window is created and shown before its size is
        // changed.
        applyFullScreenLayout();
    }

}
