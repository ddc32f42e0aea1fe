package com.cydelor.shop.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;

import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.c.UrlDownloader;
import com.cydelor.shop.model.DiskCache;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Shared by all tasks and keyed by the source string. Soft references let the collector
     * reclaim bitmaps, so a lookup can find an entry whose bitmap is gone. 30 is only the initial
     * capacity, not a size limit.
     */
    public static LinkedHashMap<String, SoftReference<Bitmap>> memoryCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(30);

    /**
     * Static counters used only for the debug log lines, summed across all tasks.
     */
    private static int diskCacheHits = 0;
    private static int diskCacheMisses = 0;

    private DiskCache diskCache;

    /**
     * Held weakly so a pending load does not keep the view alive; onPostExecute draws nothing once
     * the view is collected.
     */
    private WeakReference<AsyncImageView> target;

    private boolean cacheInMemory;

    private String url;

    public BitmapLoadTask(AsyncImageView imageView, DiskCache diskCache, boolean cacheInMemory) {
        this.target = new WeakReference<AsyncImageView>(imageView);
        this.diskCache = diskCache;
        this.cacheInMemory = cacheInMemory;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;

        url = params[0];

        // Checked before any disk or network work so a task cancelled before it starts costs
        // nothing.
        if (isCancelled()) {
            return null;
        }

        bitmap = diskCache.getBitmap(url);
        if (bitmap == null) {

            try {
                diskCacheMisses++;
                Log.d("devuser", "diskCache not hit:" + diskCacheMisses);

                BitmapFactory.Options options = new BitmapFactory.Options();
                if (url.startsWith("http") || url.startsWith("www.")) {
                    byte[] bytes = UrlDownloader.downloadBytes(
                            url.startsWith("www.") ? "http://" + url : url);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        if (cacheInMemory) {
                            memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                        }
                        // Stores the downloaded bytes rather than the decoded bitmap; saveBytes
                        // skips the write if the key already has bytes.
                        saveBytes(url, bytes);
                    }
                } else {
                    // decodeFile returns null for a missing or undecodable file, and that null is
                    // returned as the result.
                    bitmap = BitmapFactory.decodeFile(url, options);
                    if (bitmap != null) {
                        saveBitmap(url, bitmap);
                    }
                }

            } catch (OutOfMemoryError e) {

            }

        } else {
            if (cacheInMemory) {
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
            diskCacheHits++;
            Log.d("devuser", "hit:" + diskCacheHits);
        }

        return bitmap;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        // Writes to disk only when no bitmap is stored yet for url, so repeated loads of one file
        // don't rewrite it.
        if (diskCache.getBitmap(url) == null) {
            if (url != null && bitmap != null) {
                diskCache.putBitmap(url, bitmap);
            }

        }

        if (cacheInMemory) {
            memoryCache.put(this.url, new SoftReference<Bitmap>(bitmap));
        }
    }

    private void saveBytes(String url, byte[] data) {
        if (diskCache.getBytes(url) == null) {
            if (url != null && data != null) {
                diskCache.putBytes(url, data);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // A cancelled load's result is dropped, so it never changes the view.
        if (isCancelled()) {
            bitmap = null;
        }

        if (target.get() != null) {
            if (bitmap != null) {
                AsyncImageView imageView = target.get();
                if (imageView != null) {
                    // Layer 0 is transparent and layer 1 is the bitmap; running the transition
                    // over 300 ms fades the image in instead of swapping it abruptly.
                    final TransitionDrawable td =
                            new TransitionDrawable(
                                    new Drawable[]{
                                            new ColorDrawable(Color.TRANSPARENT),
                                            new BitmapDrawable(bitmap)
                                    });
                    td.setCrossFadeEnabled(true);
                    imageView.setImageDrawable(td);
                    imageView.setScaleType(imageView.getmLoadedScaleType());
                    td.startTransition(300);
                }
            }
        }
    }


}
