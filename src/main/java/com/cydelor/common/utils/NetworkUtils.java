package com.cydelor.common.utils;

import com.melnetor.app.AppContext;

/** Whether the app is online, for code that has no context at hand. */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return com.melnetor.util.NetworkUtils.isNetworkAvailable(AppContext.get());
    }
}
