package com.melnetor.gallery.util.notchcompat;

import android.app.Activity;

/** A maker's way of telling and using the screen notch. */
public interface INotchCompat {
    boolean isNotchScreen(Activity activity);

    int getNotchHeight(Activity activity);

    void useNotch(Activity activity);

    void neverUseNotch(Activity activity);

    boolean isHideNotch(Activity activity);
}
