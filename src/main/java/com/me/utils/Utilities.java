/*
 * Static helpers for an Android SDK: device and app queries, URL parameter encoding and parsing,
 * and actions that open the browser, dialer, store page or a full-screen webview.
 * getWebviewMessage and doActionFromWebviewBundle work as a pair. The first parses a URL and keeps
 * it only if it carries an action, and the second dispatches on that action. Each HTTP helper
 * starts its own thread and calls its listener on that worker thread, so callers must switch to
 * the UI thread before touching views.
 */
package com.me.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.view.OnCompleteListener;
import vn.lanbevan.sdk.payment.utils.CommonUtils;

public class Utilities {

    private static final String UTF8 = "UTF-8";

    /**
     * Downloads url into filename through a background task. In the task's callback, the dialog's
     * content is captured as a JPEG under the same filename only when the message's what is 0. The
     * dialog is dismissed in every case.
     */
    public static void DownloadAndSaveFileToSDCard(final Dialog dialog, final String url, final String filename) {

        new DownloadFileFromURL(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                Log.debug(msg.toString());

                if (msg.what == 0) {
                    Utilities.takeDialogScreenShot(dialog, filename);
                }
                dialog.dismiss();
                return false;
            }
        }).execute(url, filename);
    }

    /**
     * Kiểm tra thiết bị có cài đặt package name hay không?
     */
    public static boolean checkInstalledPackage(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        // Scans every installed package and compares names exactly. The first match ends the loop,
        // and an empty list yields false.
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        boolean bExist = false;
        for (PackageInfo pi : list) {
            if (pi.packageName.equals(packageName)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Kiểm tra thiết bị có kết nối mạng hay không?
     */
    public static boolean checkNetworkConnected(Activity activity, boolean showAlertDialog) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no connection. A network that is still connecting counts as
        // connected. The alert is shown only on the disconnected path, and only when
        // showAlertDialog is true.
        if (info != null && info.isConnectedOrConnecting()) {
            result = true;
        }
        else {
            if (showAlertDialog) {
                Log.showDisconnectAlert(activity);
            }
            result = false;
        }
        return result;
    }

    /**
     * Null passes through unchanged. Other values go through the single-argument
     * URLDecoder.decode, which uses the platform default charset, turns '+' into a space and
     * decodes %XX sequences.
     */
    public static String decodeParam(String param) {
        String result = null;
        if (param != null)
            result = URLDecoder.decode(param);
        else
            result = param;
        return result;
    }

    public static Bundle decodeUrl(String s) {
        int position = s.indexOf("://");
        String temp = s.substring(position + 3);
        Bundle params = new Bundle();
        if (temp != null) {
            String array[] = temp.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                try {
                    if (v.length == 2) {
                        params.putString(URLDecoder.decode(v[0], Utilities.UTF8), URLDecoder.decode(v[1], Utilities.UTF8));
                    }
                    else if (v.length == 1) {
                        params.putString(URLDecoder.decode(v[0], Utilities.UTF8), "");
                    }
                }
                catch (UnsupportedEncodingException e) {

                }
            }
        }
        return params;
    }

    /**
     * "set_clipboard" copies the "text" value to the clipboard under the label "event".
     * "web_action_openbrowser" with a non-empty url opens an external browser. Any other action
     * with a non-empty url opens the full-screen webview dialog. Without a url nothing happens.
     * The activity comes from the SDK singleton.
     */
    public static void doActionFromWebviewBundle(Bundle values) {
        Activity activity = MTSDK.getInstance().getActivity();
        String action = values.getString("action");
        String url = values.getString("url");
        if ("set_clipboard".equals(action)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("event", values.getString("text")));
        }
        else if ("web_action_openbrowser".equals(action) && !isNullOrEmpty(url)) {
            openBrowser(activity, url);
        }
        else if (!isNullOrEmpty(url)) {
            openFullScreenWebview(url);
        }
    }

    /**
     * Null passes through. Other values use the single-argument URLEncoder.encode with the
     * platform default charset, so a space becomes '+'.
     */
    public static String encodeParam(String param) {
        String result = null;
        if (param != null)
            result = URLEncoder.encode(param);
        else
            result = param;
        return result;
    }

    /**
     * Return name of this application
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // A package that cannot be found falls back to the fixed text "(unknown)".
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    public static String getCarrier(Context context) {
        // Stays "emulator" only when getting the telephony service or the operator name throws.
        // Otherwise the operator name is returned as given.
        String carrierName = "emulator";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = manager.getNetworkOperatorName();
        }
        catch (Exception e) {
        }
        return carrierName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPrice(Double price, String currency) {
        // The currency becomes a literal suffix of the pattern. getPrice(1234567.891, "VND") gives
        // "1,234,567.89 VND" in an English locale, since at most two decimals are kept and the
        // default locale supplies the separators.
        DecimalFormat formatter = new DecimalFormat("#,###.## " + currency);
        return formatter.format(price);
    }

    /**
     * Return current version of this application
     */
    public static String getVersionName(Context context) {
        // An empty string is returned if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (final PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    public static Bundle getWebviewMessage(String url) {
        Bundle values = decodeUrl(url);
        // Null means the URL had no "action" key, or an empty one.
        return isNullOrEmpty(values.getString("action")) ? null : values;
    }

    public static boolean isNullOrEmpty(String cs) {
        if (cs == null || cs.length() == 0)
            return true;
        else
            return false;
    }

    public static void openBrowser(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
    }

    public static void openFullScreenWebview(String url) {
        CommonUtils.showFullScreenWebViewDialog(MoboSDK.getInstance().getActivity(), "", url, null);
    }

    public static void openCallScreen(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setType("vnd.android.cursor.dir/calls");
        // setData clears the type set just above, so only the tel: URI reaches the dialer.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static void ratingApp(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (final Exception e) {

        }
    }

    @Deprecated
    public static void sendHttpRequest(final String link, final IFaceBookListener onCompleted) {
        // POSTs to link with no body on a new thread and passes only the first line of the
        // response to onSucceed. Any exception goes to onFailed instead. Both callbacks run on
        // that worker thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String m;
                try {

                    java.net.URL url = new java.net.URL(link);
                    HttpURLConnection cnc = (HttpURLConnection) url.openConnection();
                    cnc.setRequestMethod("POST");

                    InputStream is = cnc.getInputStream();
                    m = new BufferedReader(new InputStreamReader(is, "UTF-8")).readLine();
                    cnc.disconnect();
                    System.out.println("");
                }
                catch (Exception e) {
                    if (onCompleted != null) {
                        onCompleted.onFailed(e);
                    }
                    return;
                }
                if (onCompleted != null) {
                    onCompleted.onSucceed(m);
                }
            }
        });
        thread.start();
    }

    /**
     * Sends a GET request and passes the "message" field of the JSON response to the listener.
     */
    public static void sendHttpRequest(final String link, final OnCompleteListener onCompleted) {

        // GETs link on a new thread and joins all response lines without their line breaks. It
        // parses the text as JSON and passes the "message" string to the listener in a Bundle
        // under the key "message".
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                HttpURLConnection urlc = null;
                try {
                    java.net.URL url = new java.net.URL(link);
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestMethod("GET");
                    urlc.connect();
                    // Buffer the response from the server.
                    BufferedReader bufinput = new BufferedReader(
                        new InputStreamReader(urlc.getInputStream()));
                    int contLen = urlc.getContentLength();
                    // A known Content-Length pre-sizes the buffer. When the length is unknown,
                    // getContentLength returns -1 and the default capacity is used.
                    StringBuilder strbuf = (contLen > 0) ? new StringBuilder(contLen)
                            : new StringBuilder();

                    String line;
                    while ((line = bufinput.readLine()) != null) {
                        strbuf.append(line);
                    }

                    String content = strbuf.toString();
                    // With no listener the body is read but never parsed, so a non-JSON body
                    // causes no error.
                    if (onCompleted != null) {
                        JSONObject obj = new JSONObject(content);
                        bundle.putString("message", obj.getString("message"));
                    }
                }
                catch (Exception e) {
                    // Any failure, including a non-JSON body or a missing "message" key, reports
                    // onComplete(null, e) and returns before the success callback. The finally
                    // block disconnects after this callback returns.
                    if (onCompleted != null) {
                        onCompleted.onComplete(null, e);
                    }
                    return;
                }
                finally {
                    if (urlc != null) {
                        urlc.disconnect();
                    }
                }
                if (onCompleted != null) {
                    onCompleted.onComplete(bundle, null);
                }
            }
        });
        thread.start();
    }

    public static void takeDialogScreenShot(Dialog dialog, String filename) {
        Log.debug("takeDialogScreenShot: " + filename);

        Window rootView = dialog.getWindow();

        View v1 = rootView.getDecorView().findViewById(android.R.id.content);

        // Enables the drawing cache so getDrawingCache returns a bitmap of the dialog's current
        // content.
        v1.setDrawingCacheEnabled(true);

        Bitmap bitmap = v1.getDrawingCache();

        // Writes to the root of external storage as a JPEG at quality 75. File and I/O errors are
        // ignored, so the caller gets no result either way.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + filename);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
            }
            finally {
                fos.close();
            }
        }
        catch (FileNotFoundException e) {

        }
        catch (IOException e) {

        }
    }

    /**
     * Same request as sendHttpRequest: a GET whose "message" field is passed to the listener.
     */
    public static void updateHttpRequest(final String link, final OnCompleteListener onCompleted) {
        sendHttpRequest(link, onCompleted);
    }

    /**
     * Callbacks for the deprecated POST request: onFailed receives the exception and onSucceed
     * receives the first response line.
     */
    public static interface IFaceBookListener {

        void onFailed(Object error);

        void onSucceed(Object result);
    }
}
