/*
 * Resolves the SDK's server URLs by asking a list of backup domains in turn. fetchDomains builds
 * the request parameters, and requestDomain POSTs them to domainBackups[index]. Results are posted
 * to handler, where handleResponse stores the returned ModelDomain when the response code is "1"
 * and otherwise moves index on to the next domain. When the domains run out, applyServerUrls falls
 * back to the URLs in the string resources. A finished run resets index and isRunning before
 * calling DomainCallback.onFinished.
 */
package vn.lanbevan.mobo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelDomain;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.zenvenix.lib.HTTPUtils;
import vn.zenvenix.lib.ResultListener;

public class DomainGetter {

    /**
     * Message codes for handler: one carries a response body to parse, the other asks to try the
     * next domain.
     */
    private final int codeDomainResult = 1000;
    private final int codeRetry = 1001;
    /**
     * Static guard that makes a second fetchDomains during a run do nothing; the retry paths clear
     * it before calling fetchDomains again.
     */
    private static boolean isRunning = false;
    private static DomainGetter instance = null;
    private DomainCallback callback;
    private static String requestType;
    /**
     * Filled from string resources when the singleton is built, so getInstance needs MoboSDK to
     * hold an activity at that moment.
     */
    private String[] domainBackups = new String[]{
            MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("domain_bk_1")),
            MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("domain_bk_2")),
            MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("domain_bk_3")),
            MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("domain_bk_4")),
            MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("domain_bk_5")),
    };
    /**
     * Position in domainBackups of the domain being tried; reaching the array's length ends the
     * run with the fallback URLs.
     */
    private int index = 0;
    /**
     * Pre-encoded "key=value&" pairs appended to every request; it stays empty when setExtraParams
     * was never called or was given no keys.
     */
    private String extraParams = "";
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the singleton,
     * and parsing and retries run on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case codeDomainResult:
                    try {
                        String stringResult = (String) msg.obj;
                        handleResponse(stringResult);
                    } catch (Exception e) {
                        Logger2.getInstance().error("DomainGetter", "Error: " + e.getMessage());
                    }
                    break;
                case codeRetry:
                    if (callback != null) {
                        // index advances before fetchDomains is called, and clearing isRunning
                        // first is what lets the guard there accept the retry.
                        index++;
                        isRunning = false;
                        fetchDomains(callback);
                    }
                default:
                    break;
            }
            return true;
        }
    });

    private DomainGetter() {

    }

    private void requestDomain(Bundle extParams, final DomainCallback callback) {

        // Reached when retries have moved index past the last domain.
        if (index >= domainBackups.length) {
            applyServerUrls();
            index = 0;
            isRunning = false;
            callback.onFinished();

        } else {
            final String type = requestType;
            this.callback = callback;
            String url = domainBackups[index] + "?";

            for (String key : extParams.keySet()) {

                String value = extParams.getString(key);

                String encodedValue = "";
                try {
                    // An encoding failure leaves the value empty instead of aborting the request.
                    encodedValue = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                url += key + "=" + encodedValue + "&";
            }

            url += extraParams;

            // This drops the trailing "&", or the "?" when there are no parameters. With domain D,
            // keys control=init and func=server, and extraParams "k=v&", the URL becomes
            // "D?control=init&func=server&k=v", with bundle keys in the order the bundle yields
            // them.
            url = url.substring(0, url.length() - 1);

            Logger2.getInstance().debug("DomainGetter", "Final URL = " + url);

            HTTPUtils.sendHttpRequest(url, "POST",
                    new ResultListener<String>() {

                        @Override
                        public void onFail(String error) {
                            Logger2.getInstance().error("DomainGetter", type + " :Fail reason = " + error);
                            // A failure at index 0 to 3 queues a retry on the next domain; a
                            // failure at index 4 or later ends the run directly with the fallback
                            // URLs.
                            if (index < 4) {
                                Message msg = new Message();
                                msg.what = codeRetry;
                                handler.sendMessage(msg);
                            } else {
                                applyServerUrls();
                                index = 0;
                                isRunning = false;
                                callback.onFinished();

                            }
                        }

                        @Override
                        public void onSuccess(String ret) {
                            Logger2.getInstance().debug("DomainGetter", type + " :Ret = " + ret);
                            Message msg = new Message();
                            msg.what = codeDomainResult;
                            // The raw body travels in msg.obj and is parsed on the handler's
                            // thread by handleResponse.
                            msg.obj = ret;
                            handler.sendMessage(msg);

                        }
                    });

        }

    }

    private void handleResponse(String str) {

        if (callback != null) {
            vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message
                    .fromJson(str, vn.zenvenix.lib.Message.class);

            // A null Message takes the retry path, which increments index just as a failed request
            // does.
            if (message == null) {
                if (index < domainBackups.length) {
                    Message msg = new Message();
                    msg.what = codeRetry;
                    handler.sendMessage(msg);
                } else {
                    applyServerUrls();
                    index = 0;
                    isRunning = false;
                    this.callback.onFinished();
                }
            } else {
                // Code "1" is the only accepted reply: its data replaces the ModelDomain singleton
                // and the URLs are saved, which ends the run at once.
                if ("1".equals(message.getCode())) {

                    ModelDomain.setInstance(message
                            .getDataObject(ModelDomain.class));

                    ModelDomain.getInstance().saveUrls();
                    index = 0;
                    isRunning = false;
                    this.callback.onFinished();
                } else {

                    if (index < domainBackups.length) {
                        // A well-formed but rejected response moves on to the next domain.
                        index++;
                        isRunning = false;
                        fetchDomains(this.callback);

                    } else {
                        applyServerUrls();
                        index = 0;
                        isRunning = false;
                        this.callback.onFinished();

                    }
                }
            }
        }

    }

    static public DomainGetter getInstance() {
        if (instance == null) {
            instance = new DomainGetter();
        }
        return instance;
    }

    public void setExtraParams(Bundle extraParams) {

        // Resetting first makes each call replace the previous extras instead of adding to them.
        this.extraParams = "";


        if (extraParams != null && extraParams.keySet() != null
                && extraParams.keySet().size() > 0) {

            for (String key : extraParams.keySet()) {

                String value = extraParams.getString(key);

                String encodedValue = "";

                try {
                    encodedValue = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                this.extraParams += key + "=" + encodedValue + "&";
            }

        }

    }

    public void fetchDomains(DomainCallback call) {

        if (isRunning == false) {
            isRunning = true;

            // This only tags the log lines of the run.
            requestType = "getDomain";

            Bundle bundle = new Bundle();
            bundle.putString(
                    "control",
                    "init");
            bundle.putString(
                    "func",
                    "server");
            bundle.putString(
                    "env",
                    MoboSDK.getInstance().getActivity().getResources()
                            .getString(ResourceHelper.getStringId("connection_type")));

            ConnectivityManager connectivityManager = (ConnectivityManager) MoboSDK
                    .getInstance().getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            // connect_type is sent only for a connected Wi-Fi or mobile network; otherwise the key
            // is left out.
            if (networkInfo != null && networkInfo.isConnected()) {

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    bundle.putString(
                            "connect_type",
                            "wifi");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    bundle.putString(
                            "connect_type",
                            "3g");
                }
            }
            requestDomain(bundle, call);

        }

    }

    /**
     * Sets each listed ModelDomain URL from the app's string resources and saves them; every run
     * that gets no accepted reply ends here, and it can also be called on its own.
     */
    public void applyServerUrls() {
        ModelDomain.getInstance().setUrlGraphMobo(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_graph_mobo")));
        ModelDomain.getInstance().setUrlServiceMobo(MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_service_mobo")));
        ModelDomain.getInstance().setUrlLogSdk(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_log_sdk")));
        ModelDomain.getInstance().setUrlPaymentService(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_payment_service")));
        ModelDomain.getInstance().setUrlPaymentMopay(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_payment_mopay")));

        ModelDomain.getInstance().setUrlMoboApi(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_mobo_api")));
        ModelDomain.getInstance().setUrlMoboMedia(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_mobo_media")));
        ModelDomain.getInstance().setUrlMoboFtp(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_mobo_ftp")));
        ModelDomain.getInstance().setUrlMoboSfs(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_mobo_sfs")));
        ModelDomain.getInstance().setUrlMoboCk(
                MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("url_mobo_ck")));

        ModelDomain.getInstance().saveUrls();
    }

    public interface DomainCallback {
        void onFinished();
    }
}
