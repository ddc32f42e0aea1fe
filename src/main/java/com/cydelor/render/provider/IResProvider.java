/*
 * Declares the hooks that the renderer uses to check for, read and decode resources, release
 * decoded bitmaps and look up filters by name. The int flag passed to the decode methods packs
 * several fields that ResFlags pulls apart.
 */
package com.cydelor.render.provider;

import android.graphics.Bitmap;

/**
 * The optional provider for decoding resource.
 */
public interface IResProvider {

    boolean isResExist(String path);

    String decodeStr(String path, int flag);

    Bitmap decodeBitmap(String path, int flag);

    Bitmap decodeBitmapBuffer(String tag, byte[] buffer, int flag);

    void releaseBitmap(String path);

    String findFilterPath(String filterName);

    int findFilterFlag(String filterName);

    final class ResFlags {
        /**
         * mask0 covers the low four bits, mask1 bit 4, mask2 bit 8 and mask3 bit 12. These fields
         * are public, static and not final.
         */
        public static int mask0 = 0x0F, mask1 = 0x10, mask2 = 0x100;
        @Deprecated
        public static int mask3 = 0x1000;

        public static int extractFlag(int flag, int mask) {
            // The code masks the flag, then shifts the field down to bit 0. For flag 0x113: mask0
            // gives 3, mask1 gives 0x10>>4 = 1, mask2 gives 0x100>>8 = 1 and mask3 gives 0. A mask
            // that matches none of the four returns 0.
            int value = flag & mask;
            if (mask == mask0) {
                return value;
            } else if (mask == mask1) {
                return value >> 4;
            } else if (mask == mask2) {
                return value >> 8;
            } else if (mask == mask3) {
                return value >> 12;
            }
            return 0;
        }
    }
}
