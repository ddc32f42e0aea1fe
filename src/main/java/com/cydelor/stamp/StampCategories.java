/*
 * Holds a fixed list of category names, a membership test against it and a static list that can be
 * cleared.
 */
package com.cydelor.stamp;

import java.util.ArrayList;
import java.util.List;

public class StampCategories {
    public static final String[] CATEGORIES = new String[]{"emojis", "animalface"};
    private static final List<Object> cachedItems = new ArrayList();

    public static void clearCache() {
        cachedItems.clear();
    }

    /**
     * Scans the list and calls equals on each name, so a null or unlisted category, such as
     * "stickers", returns false.
     */
    public static boolean isKnownCategory(String category) {
        String[] categories = CATEGORIES;
        int count = categories.length;

        for (int index = 0; index < count; ++index) {
            String candidate = categories[index];
            if (candidate.equals(category)) {
                return true;
            }
        }

        return false;
    }
}
