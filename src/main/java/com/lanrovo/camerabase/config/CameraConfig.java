package com.lanrovo.camerabase.config;

import android.content.Context;

import com.lanrovo.camerabase.util.ScreenHelper;

/**
 * Set up once before a camera is made: reads the screen size the controllers choose sizes by.
 */
public class CameraConfig {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        ScreenHelper.init(appContext);
    }

    public static Context getContext() {
        return appContext;
    }
}
