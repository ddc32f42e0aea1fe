/*
 * Supplies a default resource provider whose public interface methods are final and hand off to
 * protected hooks that a subclass can override. Absolute paths are checked on the file system, and
 * other paths are opened through StreamUtils. Decoded bitmaps go into a cache keyed by path or tag
 * unless the flag's bit 4 is set, and releaseBitmap recycles them and drops them from that cache.
 * Filter names resolve to a path and a flag through a map given at construction.
 */
package com.cydelor.render.provider.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.cydelor.common.utils.Logger;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.util.StreamUtils;
import com.cydelor.render.util.TextFormatUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A default implementation of {@link IResProvider}, providing some basic functions and helper.
 */
public class ResProviderImpl implements IResProvider {

    /**
     * Holds the application context so that the provider does not keep a shorter-lived context
     * alive; a null context passed to the constructor throws.
     */
    protected final Context context;
    /**
     * Keys are normalized paths from path decoding, or raw tags from buffer decoding. A second
     * decode under the same key overwrites the entry.
     */
    protected final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a filter name to a pair of resource path and flag.
     */
    protected final Map<String, Pair<String, Integer>> filterMap = new HashMap<>();

    public ResProviderImpl(Context context) {
        this(context, null);
    }

    /**
     * Copies the entries of the given map; later changes to the caller's map do not reach this
     * provider. A null or empty map leaves filterMap empty.
     */
    public ResProviderImpl(Context context, Map<String, Pair<String, Integer>> map) {
        this.context = context.getApplicationContext();
        if (map != null && !map.isEmpty()) {
            filterMap.putAll(map);
        }
    }

    /**
     * Checks existence in one of two ways. An empty or null path gives false, and a path starting
     * with "/" is checked with File.exists. Any other path counts as existing when StreamUtils can
     * open a stream for it with flag 0; that stream is closed at once.
     */
    protected boolean fileExists(String path) {
        Logger.log("RenderResProvider", "checkFileExist, path: " + path);

        if (TextUtils.isEmpty(path)) {
            return false;
        } else if (path.startsWith("/")) {
            return new File(path).exists();
        }

        boolean exist = false;
        InputStream inputStream = StreamUtils.openStream(context, path, 0);
        if (inputStream != null) {
            exist = true;
        }
        StreamUtils.closeQuietly(inputStream);
        return exist;
    }

    /**
     * Reads the whole resource as text with the given flag, and returns null for an empty path.
     */
    protected String loadString(String path, int flag) {
        Logger.log("RenderResProvider", "getStringFromPath, path: " + path + ", flag: " + flag);

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream inputStream = StreamUtils.openStream(context, path, flag);
        String str = StreamUtils.readText(inputStream);
        if (str != null && path.endsWith(".json")) {
            str = TextFormatUtils.stripBom(str);
            if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                str = TextFormatUtils.normalizeJson(str);
            }
        }

        Logger.debug("RenderResProvider", "str: " + str);
        return str;
    }

    /**
     * Splits the flag into four fields. mask0 is passed on as the stream flag, mask3 equal to 1
     * turns off premultiplied alpha, mask2 equal to 1 asks for a placeholder when decoding fails,
     * and mask1 equal to 0 caches the result.
     */
    protected Bitmap decodeBitmapFromPath(String path, int flag) {
        Logger.log("RenderResProvider",
                "decodeBitmapFromPath, path: " + path + ", flag: " + flag);

        int mask0 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask0);
        int mask1 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask1);
        int mask2 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask2);
        int mask3 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask3);

        // The path is normalized before it is opened and used as a cache key;
        // releaseBitmapFromPath normalizes the same way, so both find the same entry.
        path = TextFormatUtils.normalizePath(path);
        Bitmap bitmap;

        InputStream inputStream = StreamUtils.openStream(context, path, mask0);
        if (inputStream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at full resolution in 32-bit ARGB.
            opts.inSampleSize = 1;
            // BitmapFactory.Options.inPremultiplied exists only from API 19, so older devices keep
            // the platform default.
            if (Build.VERSION.SDK_INT >= 19) {
                opts.inPremultiplied = (mask3 != 1);
            }
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            StreamUtils.closeQuietly(inputStream);
        } else {
            bitmap = null;
        }

        // Example: flag 0x100 gives mask2 = 1, so a missing or undecodable image becomes a 1x1
        // bitmap whose pixels start at zero, which is transparent. With bit 4 clear, that bitmap
        // is cached as well.
        if (bitmap == null && mask2 == 1
                && !TextUtils.isEmpty(path)) {
            Logger.warn("RenderResProvider", "bitmap null! path : " + path);
            // Return a transparent bitmap instead of null
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // Example: flag 0x10 gives mask1 = 1, so the bitmap is not cached; the caller then owns
        // it, and releaseBitmap will not find it.
        if (bitmap != null && mask1 == 0) {
            bitmapCache.put(path, bitmap);
        }

        return bitmap;
    }

    /**
     * Decodes from a byte buffer with the same options as path decoding. It has no placeholder
     * fallback, and it caches under the tag as given, without normalizing it.
     */
    protected Bitmap decodeBitmapFromBuffer(String tag, byte[] buffer, int flag) {
        Logger.log("RenderResProvider",
                "decodeBitmapFromBuffer, tag: " + tag + ", flag: " + flag);

        int mask0 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask0);
        int mask1 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask1);
        int mask3 = IResProvider.ResFlags.extractFlag(flag, IResProvider.ResFlags.mask3);

        Bitmap bitmap;
        InputStream inputStream = StreamUtils.wrapBytes(buffer, mask0);
        if (inputStream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            if (Build.VERSION.SDK_INT >= 19) {
                opts.inPremultiplied = (mask3 != 1);
            }
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        } else {
            bitmap = null;
        }

        if (bitmap != null && mask1 == 0) {
            bitmapCache.put(tag, bitmap);
        }

        return bitmap;
    }

    /**
     * Recycles and removes the cached bitmap only when an entry exists and is not yet recycled; a
     * path that is not in the cache does nothing.
     */
    protected void releaseBitmapFromPath(String path) {
        Logger.log("RenderResProvider", "releaseBitmapFromPath, path: " + path);

        path = TextFormatUtils.normalizePath(path);
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmapCache.remove(path);
        }
    }

    protected String getFilterPath(String filterName) {
        Logger.log("RenderResProvider", "getFilterPathFromName: " + filterName);

        // Returns null when the name has no entry.
        Pair<String, Integer> pair = filterMap.get(filterName);
        return pair == null ? null : pair.first;
    }

    protected int getFilterFlag(String filterName) {
        Logger.log("RenderResProvider", "getFilterFlagFromName: " + filterName);

        Pair<String, Integer> pair = filterMap.get(filterName);
        // Returns 0 when the name is unknown or its stored flag is null; otherwise the Integer is
        // unboxed.
        return pair == null || pair.second == null ? 0 : pair.second;
    }

    /**
     * Each public method is final and only hands off to its protected hook, so a subclass changes
     * behaviour by overriding the hooks.
     */
    @Override
    public final boolean isResExist(String path) {
        return fileExists(path);
    }

    @Override
    public final String decodeStr(String path, int flag) {
        return loadString(path, flag);
    }

    @Override
    public final Bitmap decodeBitmap(String path, int flag) {
        return decodeBitmapFromPath(path, flag);
    }

    @Override
    public final Bitmap decodeBitmapBuffer(String tag, byte[] bytes, int flag) {
        return decodeBitmapFromBuffer(tag, bytes, flag);
    }

    @Override
    public final void releaseBitmap(String path) {
        releaseBitmapFromPath(path);
    }

    @Override
    public final String findFilterPath(String filterName) {
        return getFilterPath(filterName);
    }

    @Override
    public final int findFilterFlag(String filterName) {
        return getFilterFlag(filterName);
    }
}
