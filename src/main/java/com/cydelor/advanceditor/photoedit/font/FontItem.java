/*
 * The shared view of a selectable font: its typeface, whether it loaded, a display name and a
 * thumbnail path or URI.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.graphics.Typeface;

public interface FontItem {
    Typeface getTypeface();

    boolean isReady();

    String getName();

    String getThumbPath();
}
