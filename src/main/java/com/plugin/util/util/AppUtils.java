/*
 * Intents for screens of this app named by class name.
 */
package com.plugin.util.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AppUtils {

    /**
     * An intent for the activity of this package with the given class name.
     */
    public static Intent getActivityIntent(Context context, String className) {
        return new Intent().setComponent(new ComponentName(context.getPackageName(), className));
    }

    /**
     * The launcher intent of the given activity class of this package, or this package's launcher
     * intent when no class is given.
     */
    public static Intent getLaunchIntent(Context context, String className) {
        Intent intent = className == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : getActivityIntent(context, className);
        if (intent == null) {
            intent = new Intent();
        }
        return intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
