/*
 * Loads a bitmap from a URL on a background thread and shows it in the ImageView given to the
 * constructor. A memory cache shared by all instances is checked first, keyed by the URL string.
 * On a miss the image is downloaded, decoded and stored. onPostExecute then sets whatever came
 * back into the view, which is null on failure.
 */
package com.me.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownloadImageTask";
    ImageView bmImage;

    private static MemoryImageCache memoryCache;
    /**
     * Guards the lazy creation in getShareMemoryCache, so concurrent tasks end up sharing a single
     * cache instance.
     */
    private static Object lockMemoryCache = new Object();

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = getShareMemoryCache().get(urldisplay);
        if (bitmap != null)
            return bitmap;
        try {
            InputStream in = new URL(urldisplay).openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }

            getShareMemoryCache().put(urldisplay, bitmap);
            android.util.Log.i(TAG, "download and cache image = " + urldisplay);
        } catch (Throwable e) {
            android.util.Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // An out-of-memory error while decoding empties the shared cache to release the
            // bitmaps it holds, and the task then returns null.
            if (e instanceof OutOfMemoryError) {
                getShareMemoryCache().clear();
            }

            return null;
        }
        return bitmap;
    }

    MemoryImageCache getShareMemoryCache() {
        synchronized (lockMemoryCache) {
            if (memoryCache == null)
                memoryCache = new MemoryImageCache();
            return memoryCache;
        }
    }

    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. A null result clears the view's image.
        bmImage.setImageBitmap(result);
    }
}
