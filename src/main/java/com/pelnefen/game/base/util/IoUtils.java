package com.pelnefen.game.base.util;

import java.io.Closeable;

/** Closes streams, ignoring failures. */
public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable... closeables) {
        closeQuietly(closeables);
    }
}
