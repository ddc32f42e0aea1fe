/*
 * Decodes bitmaps from a URI and keeps a copy in a disk cache under the app cache directory, and
 * reads them back from that cache later. Both public paths open the same DiskBitmapCache through
 * openCache, which keeps one instance per directory path in a static map. Before each write, the
 * compression format is chosen from the MIME type the decode reported. Cache keys come from
 * toCacheKey, so writes and reads for the same URI hit the same entry.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CachedBitmapUtil {
  /**
   * Maps a cache directory's absolute path to its open DiskBitmapCache, so every call for the same
   * directory shares one instance and its entry list.
   */
  private static Map<String, Object> cacheMap = new HashMap();


  public static Bitmap decodeAndCache(Context context, String uri) {
    return decodeAndCache(context, uri, null);
  }

  public static Bitmap decodeAndCache(Context context, String uri, BitmapFactory.Options options) {
    // With no context or cache directory there is nowhere to cache, so the method returns null
    // without decoding.
    if (context == null || context.getCacheDir() == null) {
      return null;
    }

    File cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/lanrovo/");

    // The shared cache is opened before decoding, so a failed open still lets the bitmap be
    // decoded and returned, just not stored.
    DiskBitmapCache cache = openCache(context, cacheFile);//20M

    if (options == null) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = false;
    }

    Bitmap bmp = BitmapUtils.decodeSourceWithOptions(uri, options);

    if (null != bmp && null != cache) {
      // outMimeType is read from the same options object passed to the decode, so a
      // caller-supplied options object also decides the stored format.
      String mime = options.outMimeType;
      if (!TextUtils.isEmpty(mime)) {
        if (mime.equals("image/webp")) {
          // setCompression changes the shared cache instance, so it is set right before put for
          // each write. WEBP and JPEG are kept, and anything else, including an unknown type, is
          // stored as PNG.
          cache.setCompression(Bitmap.CompressFormat.WEBP, 70);
        } else if (mime.equals("image/jpeg")) {
          cache.setCompression(Bitmap.CompressFormat.JPEG, 70);
        } else {
          cache.setCompression(Bitmap.CompressFormat.PNG, 70);
        }
      } else {
        cache.setCompression(Bitmap.CompressFormat.PNG, 70);
      }
      // DiskBitmapCache.put skips keys it already holds, so decoding the same URI again does not
      // overwrite the stored file.
      cache.put(toCacheKey(uri), bmp);
    }
    return bmp;
  }

  public static Bitmap loadFromCache(Context context, String uri) {
    return loadFromCache(context, uri, null);
  }

  public static Bitmap loadFromCache(Context context, String uri, BitmapFactory.Options options) {
    Bitmap bmp = null;
    if (context != null && context.getCacheDir() != null) {
        File cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/lanrovo/");
        DiskBitmapCache cache = openCache(context, cacheDir);
      if (cache != null) {
        try {
          // Decoding can exhaust memory on large images. The OutOfMemoryError is caught here, so
          // the caller gets null instead of a crash.
          bmp = cache.get(toCacheKey(uri), options);
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
        }
      } else {
        Logger.log("BitmapUtils", "CachedBitmapUtil openCachefile:  " + cacheDir);
        Check.ensure(false);
      }
      if (null != bmp) {
        Logger.log("BitmapUtils", "decodeBitmapCache : " + uri);
      }
    }
    return bmp;
  }

  /**
   * Synchronized, so two threads opening the same directory cannot create two caches. Only a
   * successful open is stored, so a failed open is retried on the next call.
   */
  private static synchronized DiskBitmapCache openCache(Context context, File dir) {
    String key = dir.getAbsolutePath();
    Object cached = cacheMap.get(key);
    if (cached instanceof DiskBitmapCache) {
      return (DiskBitmapCache) cached;
    }
    // The cached instance outlives any single caller, so it is opened with the application context
    // when one is available.
    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    // 20 * 1024 * 1024 is 20,971,520 bytes.
    DiskBitmapCache cache = DiskBitmapCache.open(appContext, dir, 20 * 1024 * 1024);
    if (cache != null) {
      cacheMap.put(key, cache);
    }
    return cache;
  }

  private static String toCacheKey(final String uri) {
    if (TextUtils.isEmpty(uri)) {
      return null;
    }
    // Keeps only the last 100 characters. For a 130-character URI this is substring(30, 130), so
    // two URIs that share their last 100 characters map to the same entry.
    return uri.length() > 100 ? uri.substring(uri.length() - 100, uri.length()) : uri;
  }
}
