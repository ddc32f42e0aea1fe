/*
 * Reports whether the device has a usable connection, choosing the check by API level. From
 * Marshmallow it inspects the active network's capabilities; from Lollipop it looks for any
 * network in the CONNECTED state; before that it scans the legacy network info list. A null
 * context or a missing ConnectivityManager yields false, and exceptions from the two newer checks
 * also yield false.
 */
package com.melnetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

/**
 * 因android版本的不同, 利用此工具类方便检查判断网络最佳方式.
 *
 */
public class NetworkUtils {
    /**检查是否联网
     */
    static public boolean isNetworkAvailable(Context context) {
        Log.d("NetworkUtil", "isNetworkAvailable");
        if(context == null) {
            Log.d("NetworkUtil", "context is null");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm == null) {
            Log.d("NetworkUtil", "connectivityManager is null");
            return false;
        }

        // Checked newest first, so each device uses the most recent API available to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return checkCapabilities(cm);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return checkActiveNetworks(cm);
            } catch (Exception e) {
                return false;
            }
        } else {
            // Not wrapped here because checkAllNetworkInfos catches its own exceptions.
            return checkAllNetworkInfos(cm);
        }
    }

    private static boolean checkCapabilities(ConnectivityManager cm) {
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities nwc = cm.getNetworkCapabilities(activeNetwork);
            if (nwc != null) {
                // Any one of validated, Wi-Fi transport or cellular transport counts as connected,
                // so an unvalidated Wi-Fi link still returns true.
                if (nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    Log.d("NetworkUtil", "NET_CAPABILITY_VALIDATED");
                    return true;
                }
                if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Log.d("NetworkUtil", "TRANSPORT_WIFI");
                    return true;
                }
                if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Log.d("NetworkUtil", "TRANSPORT_CELLULAR");
                    return true;
                }
            }
        }

        // Reached when there is no active network, no capabilities, or none of the three checks
        // matches.
        Log.d("NetworkUtil", "Network Error.");
        return false;
    }

    private static boolean checkActiveNetworks(ConnectivityManager cm) {
        Network[] networks = cm.getAllNetworks();
        // A null or empty array falls straight to false without the error log.
        if (networks != null && networks.length > 0) {
            NetworkInfo info;
            for (Network n : networks) {
                info = cm.getNetworkInfo(n);
                // The first network found CONNECTED ends the search, even if it is not the active
                // one.
                if (info != null && info.getState() != null
                        && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Log.d("NetworkUtil", "Network CONNECTED.");
                    return true;
                }
            }
            Log.d("NetworkUtil", "Network Error.");
        }
        return false;
    }

    private static boolean checkAllNetworkInfos(ConnectivityManager cm) {
        try {
            // A null array would throw in the loop, be caught below and return false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            for (NetworkInfo n : info) {
                if (n.getState() == NetworkInfo.State.CONNECTED) {
                    Log.d("NetworkUtil", "Network CONNECTED.");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("NetworkUtil", "Network Error.");
            return false;
        }
        Log.d("NetworkUtil", "Network Error.");
        return false;
    }
}
