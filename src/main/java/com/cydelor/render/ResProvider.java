/*
 * Static gateway that forwards resource existence checks and bitmap and string decoding to one
 * shared ResProviderImpl. It caches each decoded bitmap under its sticker id and then its path, so
 * the bitmap can be recycled later. setContext has to run first: before it, the provider-backed
 * methods return false or null, and decodeFilterMap reads with a null context. The two instance
 * methods wrap the static decode and release helpers.
 */
package com.cydelor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.Logger;
import com.cydelor.render.provider.impl.ResProviderImpl;
import com.cydelor.render.util.StreamUtils;
import com.cydelor.render.util.TextFormatUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class ResProvider {
    private static final String TAG = "ResProvider";

    private static Context mContext;
    private static ResProviderImpl mProvider;

    @Deprecated
    private static final Map<Long, Map<String, Bitmap>> mResourceBmpCache = new HashMap<>();
    
    @Deprecated
    public static void setContext(final Context context) {
        // Keeping the application context avoids holding an activity in a static field; the
        // provider is created only once, so later calls update only the context.
        mContext = context.getApplicationContext();
        if (mProvider == null) {
            mProvider = new ResProviderImpl(mContext);
        }
    }
    
    @Deprecated
    static boolean checkFileExist(String filePath) {
        if (mProvider == null) {
            return false;
        }
        
        return mProvider.isResExist(filePath);
    }
    
    @Deprecated
    static Bitmap decodeBitmap(final String path, boolean isSticker, long stickerid) {
        if (mProvider == null) {
            return null;
        }

        // The decoder flag differs for sticker and non-sticker resources; only a successfully
        // decoded bitmap enters the per-sticker cache, and a failure returns null without caching.
        Bitmap bmp = mProvider.decodeBitmap(path, isSticker ? 0x11 : 0x10);

        if (bmp != null) {
            Map<String, Bitmap> map = mResourceBmpCache.get(stickerid);
            if (map == null) {
                map = new HashMap<>();
                mResourceBmpCache.put(stickerid, map);
            }
            map.put(path, bmp);
        }

        return bmp;
    }

    @Deprecated
    static void releaseResourceBitmap(String path, long stickerid) {
        // An unknown sticker id, an unknown path or an already recycled bitmap makes this a no-op.
        if (mResourceBmpCache.get(stickerid) == null) {
            return;
        }
        Bitmap bitmap = mResourceBmpCache.get(stickerid).get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            mResourceBmpCache.remove(path);
        }
    }
    
    @Deprecated
    static String decodeFilterMap() {
        String filterMap = null;
        String str = StreamUtils.readText(StreamUtils.openStream(mContext, "filter/filtermap.json", 1));
        if (str != null) {
            str = TextFormatUtils.stripBom(str);
            if (!TextUtils.isEmpty(str)) {
                // Only text that contains comment markers goes through normalisation; text left
                // empty after BOM removal is returned unchanged.
                if (str.contains("//") || str.contains("/*")) {
                    str = TextFormatUtils.normalizeJson(str);
                }
            }
            filterMap = str;
        }
        Logger.debug(TAG, "str: " + str);
        return filterMap;
    }

    @Deprecated
    static String decodeString(final String path, boolean encrypt) {
        if (mProvider == null) {
            return null;
        }
        return mProvider.decodeStr(path, encrypt ? 1 : 0);
    }

    @Deprecated
    Bitmap decodeStickerBitmap(String path, boolean encypted, long stickerId) {
        Bitmap bitmap = ResProvider.decodeBitmap(path, encypted,stickerId);
        if (bitmap == null) {
            Logger.info(TAG, "bitmap null! path : "+ path);
            // When decoding fails a 1x1 ARGB_8888 bitmap is used instead, so this never returns
            // null, and that bitmap is cached like a decoded one.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Map<String, Bitmap> map = mResourceBmpCache.get(stickerId);
        if (map == null) {
            map = new HashMap<>();
            mResourceBmpCache.put(stickerId, map);
        }
        map.put(path, bitmap);
        return bitmap;
    }

    @Deprecated
    void releaseStickerBitmap(final String path, long stickerId) {
        releaseResourceBitmap(path,stickerId);
    }
}
