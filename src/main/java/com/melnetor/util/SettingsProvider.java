package com.melnetor.util;

import android.content.Context;

/** Device settings that screens read when they start. */
public class SettingsProvider {

    public static final SettingsProvider INSTANCE = new SettingsProvider();

    /** The real screen size, navigation bar included. */
    public ScreenSize getScreenSize(Context context) {
        return DeviceUtil.getScreenSize(context);
    }
}
