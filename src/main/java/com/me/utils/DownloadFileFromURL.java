/*
 * Runs one download on an AsyncTask: the background thread streams the URL into a file, and
 * onPostExecute reports the outcome to the callback on the UI thread.
 */
package com.me.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads params[0] into the file params[1] at the root of external storage, then hands the
 * callback a message with what 0 on success or 1 on failure.
 */
public class DownloadFileFromURL extends AsyncTask<String, Void, Boolean> {
    private Handler.Callback callback;

    public DownloadFileFromURL(Handler.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // A missing params entry throws inside the try, so it ends as a failure just like a
            // network error.
            InputStream in = new URL(params[0]).openStream();
            // The path is the external storage root plus params[1]; an existing file of that name
            // is truncated and overwritten.
            OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + File.separator + params[1]));
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Log.debug("download error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = ok ? 0 : 1;
        callback.handleMessage(msg);
    }
}
