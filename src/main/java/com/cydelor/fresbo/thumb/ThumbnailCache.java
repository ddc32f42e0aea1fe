/*
 * Delivers thumbnails through callbacks, checking a soft-reference memory cache first and
 * otherwise starting one background load per URL. That load reads the disk cache, downloads the
 * image or decodes a file. Callers asking for a URL that is already loading are queued on it and
 * notified together when the task finishes. When a URL with a resize suffix fails, each waiting
 * caller is retried with the suffix-free URL, which the memory lookup also checks.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThumbnailCache {
	
	public interface ThumbnailCallback{
		public void onLoadResThumb(Bitmap bitmap, String path);
	}
	
	private static ThumbnailCache instance = new ThumbnailCache();
	
	/**
	 * Entries are soft references, so the garbage collector may clear a bitmap under memory
	 * pressure, and a lookup then misses even though the key is still present.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> softCache = new LinkedHashMap<>(30);

	private DiskCache diskCache;

	private List<String> pendingUrls = new LinkedList<String>();
	private Map<String, List<ThumbnailCallback>> pendingCallbacks = new HashMap<String, List<ThumbnailCallback>>();

	public static ThumbnailCache getInstance() {
		return instance;
	}

	private ThumbnailCache() {
	}

    private Bitmap getFromMemory(String url) {
    	Bitmap bitmap = null;
        if(softCache.get(url) == null) {
        	return null;
        }
        
    	SoftReference<Bitmap> ref = softCache.get(url);
    	bitmap = ref.get();
        return bitmap;
    }

    private void putToMemory(Bitmap bitmap, String url) {
		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
		softCache.put(url, ref);
	}

	private void initDiskCache(Context context) {
		if (diskCache == null) {
			// open returns null when the directory cannot be created or written; the field then
			// stays null and opening is tried again on the next load.
			diskCache = DiskCache.open(context, DiskCache.getCacheFile(context, "thumb_preview_thumb"), 20 * 1024 * 1024);
		}
	}

	public synchronized void loadThumb(Context context, String url, ThumbnailCallback callback) {
		if (TextUtils.isEmpty(url)) {
			callback.onLoadResThumb(null, url);
			return;
		}
		
		if ("null".equals(url)) {
			callback.onLoadResThumb(null, url);
			return;
		}
		
		Bitmap bitmap = getFromMemory(url);
		if (bitmap == null) {
			// A bitmap cached under the suffix-free URL also serves requests for the resized URL.
			bitmap = getFromMemory(BitmapServerUtil.removeResizeSuffix(url));
		}

		if (bitmap != null) {
			callback.onLoadResThumb(bitmap, url);
			return;
		}
		
		initDiskCache(context.getApplicationContext());

		if (pendingUrls.contains(url)) {
			// A pending URL without a callback list returns here without ever calling this
			// callback.
			if (pendingCallbacks.get(url) == null) {
				return;
			}

			pendingCallbacks.get(url).add(callback);
		} else {
			pendingUrls.add(url);
			pendingCallbacks.put(url, new LinkedList<ThumbnailCallback>());
			pendingCallbacks.get(url).add(callback);
			// Every queued callback for the URL is notified on success, or moved to the fallback
			// load on failure.
			ThumbnailLoadTask task = new ThumbnailLoadTask(context, diskCache, bitmap1 -> onBitmapDecoded(url, context, callback, bitmap1));
			task.execute(url);
		}
	}
	
	/**
	 * Runs on the main thread from the task's onPostExecute; the bitmap is stored in memory under
	 * the requested URL, not under the suffix-free one.
	 */
	private void onBitmapDecoded(String url, Context context, ThumbnailCallback callback, Bitmap bitmap) {
		if (bitmap != null) {
			putToMemory(bitmap, url);
			for (ThumbnailCallback cb : pendingCallbacks.get(url)) {
				if (cb != null) {
					cb.onLoadResThumb(bitmap, url);
				}
			}

			pendingCallbacks.remove(url);
			pendingUrls.remove(url);
		} else {
			// fall back to the alternative url
			List<ThumbnailCallback> callbacks = pendingCallbacks.remove(url);
			pendingUrls.remove(url);
			if (BitmapServerUtil.hasResizeSuffix(url)) {
				// Every caller queued for this URL moves to the fallback load.
				for (ThumbnailCallback cb : callbacks) {
					// Callers re-enter loadThumb one by one: the first that misses memory starts a
					// task for the suffix-free URL, and the rest queue behind it. Because that URL
					// has no suffix, a second failure ends with null callbacks.
					loadThumb(context, BitmapServerUtil.removeResizeSuffix(url), cb);
				}
			} else {
				for (ThumbnailCallback cb : callbacks) {
					if (cb != null) {
						cb.onLoadResThumb(null, url);
					}
				}
			}
		}
	}
}
