/*
 * Keeps ad images in memory by address: downloadImage fetches one in the background, getBitmap
 * answers a fetched one or null.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydelor.ad.AdSdk;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedBitmapFactory {
    /**
     * Entries are never removed, so each decoded bitmap stays in memory for the life of the
     * process. The concurrent map lets the background download put entries while other threads
     * read them.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    public static Bitmap getBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : cache.get(url);
    }

    public static void downloadImage(Context context, String url) {
        // Nothing starts for an empty url, for a url already cached, or while the device is
        // offline. The caller gets no signal, so getBitmap keeps answering null until a later call
        // succeeds.
        if (TextUtils.isEmpty(url) || cache.containsKey(url) || !HttpUtil.isNetworkAvailable(context)) {
            return;
        }
        AdSdk.getInstance().executorService().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A stream that does not decode is not cached, so a later downloadImage call tries
                // that url again.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
            } catch (Exception e) {
                DebugUtil.logE("image download failed: " + url);
            }
        });
    }
}
