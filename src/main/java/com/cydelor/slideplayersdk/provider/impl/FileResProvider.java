/*
 * Loads text and bitmaps for the slide player from paths opened through StreamUtil. getString and
 * getBitmap are thin public entries to readString and decodeBitmap, and both normalize the path
 * first. Text from .json paths is cleaned before it is returned. Bitmap decoding is steered by
 * flag fields unpacked with IResProvider.FlagBits: these can substitute a 1x1 placeholder and
 * store results in bitmapCache keyed by normalized path.
 */
package com.cydelor.slideplayersdk.provider.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.provider.IResProvider;
import com.cydelor.slideplayersdk.util.StreamUtil;
import com.cydelor.slideplayersdk.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class FileResProvider implements IResProvider {
    protected final Context appContext;
    /**
     * Written by decodeBitmap for each bitmap decoded with the cache bit clear; a repeated path
     * replaces the earlier entry.
     */
    protected final Map<String, Bitmap> bitmapCache = new HashMap<>();

    public FileResProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns null for a null or empty path; otherwise passes the whole flag to openStream,
     * whereas decodeBitmap passes only the low nibble.
     */
    protected String readString(String path, int flag) {
        Logger.logFormat("SPResProvider", "getStringFromPath, path: " + path + ", flag: " + flag, new Object[0]);
        if (TextUtils.isEmpty(path)) return null;

        String normalizedPath = TextUtil.normalizePath(path);
        InputStream stream = StreamUtil.openStream(this.appContext, normalizedPath, flag);
        String str = StreamUtil.readString(stream);
        if (str != null && normalizedPath.endsWith(".json")) {
            str = TextUtil.stripBom(str);
            if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                str = TextUtil.formatJson(str);
            }
        }
        Logger.logFormat("SPResProvider", "str: " + str, new Object[0]);
        return str;
    }

    protected Bitmap decodeBitmap(String path, int flag) {
        Logger.logFormat("SPResProvider", "decodeBitmapFromPath, path: " + path + ", flag: " + flag, new Object[0]);
        // Example: flag 0x1001 opens with mode 1, caches because bit 4 is clear, gives no
        // placeholder because bit 8 is clear, and turns premultiplication off because bit 12 is
        // set.
        int fOpen = FlagBits.extractFlag(flag, FlagBits.mask4Bit0F);
        int fCache = FlagBits.extractFlag(flag, FlagBits.shift4Bit1);
        int fReplace = FlagBits.extractFlag(flag, FlagBits.shift8Bit1);
        int fPre = FlagBits.extractFlag(flag, FlagBits.shift12Bit);

        String normalizedPath = TextUtil.normalizePath(path);
        InputStream stream = StreamUtil.openStream(this.appContext, normalizedPath, fOpen);
        Bitmap bitmap = null;

        if (stream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // inPremultiplied exists only from API 19, so older devices keep the platform default.
            if (Build.VERSION.SDK_INT >= 19) {
                options.inPremultiplied = (fPre != 1);
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Nothing more can be done with the stream here.
                }
            }
        }

        // With the replace bit set, a failed open or decode yields a blank 1x1 ARGB_8888 bitmap
        // instead of null, but only for a non-empty path.
        if (bitmap == null && fReplace == 1 && !TextUtils.isEmpty(normalizedPath)) {
            Logger.warn("SPResProvider", "bitmap null! path : " + normalizedPath);
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // Cache the bitmap unless the cache flag is set.
        if (bitmap != null && fCache == 0) {
            bitmapCache.put(normalizedPath, bitmap);
        }

        return bitmap;
    }

    public final String getString(String path, int flag) {
        return readString(path, flag);
    }

    public final Bitmap getBitmap(String path, int flag) {
        return decodeBitmap(path, flag);
    }
}
