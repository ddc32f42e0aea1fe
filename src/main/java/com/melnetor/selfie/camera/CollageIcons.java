/*
 * Maps a collage type index to a drawable selector id, in a normal and a white variant. Both
 * arrays are filled once in the static initializer and are parallel, so the same index picks the
 * matching entry in either style.
 */
package com.melnetor.selfie.camera;

import com.melnetor.selfie.R;

public class CollageIcons {

    private static int[] collageIcons;
    private static int[] collageWhiteIcons;

    static {
        collageIcons = new int[] {
                R.drawable.collage_1_1_selector, R.drawable.collage_3_4_selector, R.drawable.collage_16_9_selector,
                R.drawable.collage_1_selector, R.drawable.collage_2_selector, R.drawable.collage_3_selector,
                R.drawable.collage_4_selector, R.drawable.collage_5_selector, R.drawable.collage_6_selector,
                R.drawable.collage_7_selector, R.drawable.collage_8_selector, R.drawable.collage_9_selector,
                R.drawable.collage_10_selector, R.drawable.collage_11_selector, R.drawable.collage_12_selector,
                R.drawable.collage_13_selector
        };

        collageWhiteIcons = new int[] {
                R.drawable.collage_1_1_white_selector, R.drawable.collage_3_4_white_selector, R.drawable.collage_16_9_white_selector,
                R.drawable.collage_1_white_selector, R.drawable.collage_2_white_selector, R.drawable.collage_3_white_selector,
                R.drawable.collage_4_white_selector, R.drawable.collage_5_white_selector, R.drawable.collage_6_white_selector,
                R.drawable.collage_7_white_selector, R.drawable.collage_8_white_selector, R.drawable.collage_9_white_selector,
                R.drawable.collage_10_white_selector, R.drawable.collage_11_white_selector, R.drawable.collage_12_white_selector,
                R.drawable.collage_13_white_selector
        };
    }

    /**
     * Indexes outside 0 to 15 return 0, which is never a valid resource id, so 0 means no icon.
     * The bound is written out rather than taken from the array length, so a 17th entry needs it
     * raised in both getters.
     */
    public static int getCollageIcon(int type) {
        if (type < 0 || type > 15) {
            return 0;
        }

        return collageIcons[type];
    }

    public static int getCollageWhiteIcon(int type) {
        if (type < 0 || type > 15) {
            return 0;
        }

        return collageWhiteIcons[type];
    }
}
