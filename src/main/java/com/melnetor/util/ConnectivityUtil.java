package com.melnetor.util;

import android.content.Context;

/** The install channel and the network state, as the analytics and settings read them. */
public class ConnectivityUtil {

    public static String getChannel(Context context) {
        return ChannelChecker.getChannel(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
