/*
 * Loads app data by path from either the device file system or the packaged assets. openStream
 * picks the source from a leading slash and can buffer the whole content in memory, and readText
 * builds on it to return the content as one string, closing the stream itself. readText reports
 * every failure by returning null rather than throwing.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileReader {

    private static final String logTag = "";

    /**
     * Reads in 512-char chunks with the platform default charset; returns null for an empty path,
     * a missing file or a read error, and an empty string for empty content.
     */
    public static String readText(Context context, String path, boolean memCache) {
        String str = null;
        InputStream is = null;
        try {
            is = openStream(context, path, memCache);
            if (is != null) {
                StringBuilder builder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(is);
                char[] buf = new char[512];
                int cnt = 0;
                while ((cnt = reader.read(buf)) > 0) {
                    builder.append(buf, 0, cnt);
                }
                str = builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * A path starting with "/" is read from disk and anything else as an asset name, so
     * "fonts/a.ttf" opens an asset while "/sdcard/a.ttf" opens a file. With memCache the source is
     * copied into a byte array and closed before return, so the caller holds no open file. On an
     * IOException the stream reached so far, or null, is returned.
     */
    public static InputStream openStream(Context context, String path, boolean memCache) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream is = null;
        try {
            if (path.startsWith("/")) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }

                is = new FileInputStream(path);
            } else {
                is = context.getAssets().open(path);
            }

            if (!memCache) {
                return is;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ArchiveUtils.copyStream(is, bos);
            is.close();
            InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
            // if closing the buffer fails, the in-memory copy is still returned
            is = inputStream;
            bos.close();
            return inputStream;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(logTag, e);
            return is;
        }
    }
}
