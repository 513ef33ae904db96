package com.me.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory bitmap cache shared by DownloadImageTask; null keys and values are kept like any other.
 */
public class MemoryImageCache {
    /**
     * There is no size limit, so every cached bitmap stays in memory until clear() is called.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
