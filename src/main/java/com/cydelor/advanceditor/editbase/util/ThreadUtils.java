/*
 * Reports whether the calling thread runs the main looper.
 */
package com.cydelor.advanceditor.editbase.util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
