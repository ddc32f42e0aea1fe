package androidx.appcompat.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * Loads color state lists and drawables, caching inflated color state lists per context.
 */
public final class ResourceLoader {

  // Cached color state list together with the configuration it was inflated for.
  private static class ColorStateListCacheEntry {
    final ColorStateList colorStateList;
    final Configuration configuration;

    ColorStateListCacheEntry(ColorStateList csl, Configuration conf) {
      colorStateList = csl;
      configuration = conf;
    }
  }

  /**
   * One TypedValue per thread, reused by isColorResource so lookups neither allocate nor share
   * state across threads.
   */
  private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

  /**
   * Weak keys let a context's cache be collected once the context is no longer reachable.
   */
  private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> colorCaches =
      new WeakHashMap<>(0);

  private static final Object cacheLock = new Object();

  /**
   * Loads color resources.
   */

  public static ColorStateList getColorStateList(Context context, int id) {
    // From API 23 the framework handles this and the local cache is skipped entirely.
    if (Build.VERSION.SDK_INT >= 23) {
      return context.getColorStateList(id);
    }

    ColorStateList cache = getCachedColorStateList(context, id);
    if (cache != null) {
      return cache;
    }

    ColorStateList inflated = inflateColorStateList(context, id);
    if (inflated != null) {
      cacheColorStateList(context, id, inflated);
      return inflated;
    }

    // Reached when inflation returned null (plain color or failure); this result is not cached.
    return ContextCompat.getColorStateList(context, id);
  }

  /**
   * Loads Drawable resources.
   */

  public static Drawable getDrawable(Context context, int id) {
    return ResourceManagerInternal.get().getDrawable(context, id);
  }

  /**
   * Inflates a {@link ColorStateList} resource contained in {@code context} with id {@code id}.
   * Returns null for plain color values or when inflation fails.
   */

  private static ColorStateList inflateColorStateList(Context context, int id) {
    // Plain color values are not XML, so parsing is skipped.
    if (isColorResource(context, id)) {
      return null;
    }
    Resources r = context.getResources();
    XmlResourceParser parser = r.getXml(id);
    try {
      return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
    } catch (Exception e) {
      Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
      return null;
    } finally {
      parser.close();
    }
  }

  /**
   * Heeds {@code context} and the configuration of its assets and returns the associated {@link
   * ColorStateList} or null if the cached value is invalid.
   */

  private static ColorStateList getCachedColorStateList(Context context, int id) {
    // All cache reads and writes hold cacheLock, since WeakHashMap and SparseArray are not
    // thread-safe.
    synchronized (cacheLock) {
      SparseArray<ColorStateListCacheEntry> entries = colorCaches.get(context);
      if (entries != null && entries.size() > 0) {
        ColorStateListCacheEntry cached = entries.get(id);
        if (cached != null) {
          // An entry is valid only for the configuration it was inflated under; after a change
          // such as orientation it is dropped and reinflated.
          if (cached.configuration.equals(context.getResources().getConfiguration())) {
            return cached.colorStateList;
          }
          // The configuration changed, so the cached value is not valid anymore.
          entries.remove(id);
        }
      }
      return null;
    }
  }

  /**
   * Adds {@code colorStateList} to the cache, heeding the current configuration of {@code
   * context}'s assets.
   */

  private static void cacheColorStateList(
      Context context, int id, ColorStateList colorStateList) {
    synchronized (cacheLock) {
      SparseArray<ColorStateListCacheEntry> entries = colorCaches.get(context);
      if (entries == null) {
        entries = new SparseArray<>();
        colorCaches.put(context, entries);
      }
      // SparseArray.append falls back to put for lower or equal keys, so an existing entry for
      // this id is replaced.
      entries.append(
          id,
          new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
    }
  }

  private static boolean isColorResource(Context context, int id) {
    Resources r = context.getResources();
    TypedValue value = getTypedValue();
    // resolveRefs is true, so a reference to a color resolves to the color value itself.
    r.getValue(id, value, true);
    return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
        && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
  }

  private static TypedValue getTypedValue() {
    TypedValue tv = typedValueCache.get();
    if (tv == null) {
      tv = new TypedValue();
      typedValueCache.set(tv);
    }
    return tv;
  }
}
