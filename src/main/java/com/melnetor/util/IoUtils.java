/*
 * Closes streams while ignoring close failures, and reads everything behind a content Uri into
 * memory through the context's content resolver; the network check is handed on to NetworkUtils.
 */
package com.melnetor.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers and the network check used before downloads. */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is skipped, so a finally block can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** All bytes behind the uri, or null when it can't be read. */
    public static byte[] readBytes(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver counts as unreadable, the same as a failed read.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, the early null return included, so the stream is closed whether
            // reading succeeds or fails.
            closeQuietly(in);
        }
    }
}
