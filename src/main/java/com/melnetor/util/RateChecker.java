package com.melnetor.util;

import android.content.Context;

/** The app can be rated only where the store app that takes the rating is installed. */
public class RateChecker {
    public static boolean canRate(Context context) {
        return CommonUtils.isPackageInstalled(context, "com.android.vending");
    }
}
