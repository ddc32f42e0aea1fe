package com.cydelor.bzmedia.glutils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for the BZMedia SDK's GL helper: whether the device offers OpenGL ES 3.
 */
public final class BZOpenGlUtils {
    public static boolean detectOpenGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
