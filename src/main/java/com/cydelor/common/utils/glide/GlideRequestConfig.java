/*
 * Builds a Glide RequestOptions with high priority, automatic disk caching, no memory cache, no
 * hardware bitmaps, no animation and a fixed target size. The target size is static, so it is
 * shared by every instance. The first instance made on a screen 480 pixels wide or less lowers it
 * to 640 for all later instances. A static byte-sized LruCache of bitmaps and a lazily opened
 * SharedPreferences are also shared across instances.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.HashMap;
import java.util.Map;

public final class GlideRequestConfig {
  private final String tag;
  private static int requestWidth = 1024;
  private static int requestHeight = 1024;
  private final RequestOptions requestOptions;
  private BitmapServerUtil.Scale scale;
  private BitmapServerUtil.Type type;
  private String path;
  private static SharedPreferences prefs;

  private static final Map<String, String> pathCache = new HashMap();
  /**
   * The capacity of 5,000,000 is in bytes, because sizeOf measures each entry as row bytes times
   * height.
   */
  private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(5000000) {
    @Override protected int sizeOf(String key, Bitmap value) {
      return bitmapSize(key, value);
    }

    protected int bitmapSize(String key, Bitmap value) {
      return value.getRowBytes() * value.getHeight();
    }
  };
  private Context context;

  private GlideRequestConfig(Context context) {
    this.tag = "Glide";
    this.requestOptions =
        new RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).disallowHardwareConfig().dontAnimate().override(requestWidth, requestHeight);
    this.scale = null;
    this.type = BitmapServerUtil.Type.WEBP;
    this.path = null;
    this.context = context;

    // This fires only while the size is still the 1024 default. After the first downgrade, later
    // instances get 640 straight from the options built above.
    if (requestWidth == 1024 && requestHeight == 1024 && DisplayUtil.getScreenWidth(context) <= 480) {
      requestWidth = 640;
      requestHeight = 640;
      // The options were already built with 1024, so override is called again to replace that size
      // on this instance.
      this.requestOptions.override(requestWidth, requestHeight);
    }
    if (prefs == null) {
      // Mode 0 is Context.MODE_PRIVATE. The preferences are opened once and reused by every later
      // instance.
      prefs = context.getSharedPreferences("lanrovo_glide", 0);
    }
  }

  public static GlideRequestConfig create(Context context) {
    return new GlideRequestConfig(context);
  }
}
