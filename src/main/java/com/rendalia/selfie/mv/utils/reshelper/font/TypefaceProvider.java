/*
 * Supplies a Typeface together with a font name, through two getters.
 */
package com.rendalia.selfie.mv.utils.reshelper.font;

import android.graphics.Typeface;

public interface TypefaceProvider {
    Typeface getTypeface();

    String getFontName();
}
