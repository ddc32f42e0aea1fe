/*
 * Common interface for bundled and downloaded fonts: typeface, name, thumbnail location and
 * enabled flag.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.graphics.Typeface;

public interface Font {
    Typeface getTypeface();

    boolean isEnabled();

    String getName();

    String getThumbUri();
}
