/*
 * Gathers identifiers sent with game requests: the Android id, a hash of it with the package name,
 * the first IPv4 address and the user agent. The id, address and agent getters return an empty
 * string where their source yields nothing.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.pelnefen.game.base.util.MD5;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device facts the game requests carry. */
public class DeviceInfo {

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null for the id; "" keeps getDeviceMark's input non-null.
        return id == null ? "" : id;
    }

    /** A stable mark of this device and app: the md5 of the Android id and the package. */
    public static String getDeviceMark(Context context) {
        return MD5.md5(getAndroidID(context) + context.getPackageName());
    }

    public static String getIPAddress(Context context) {
        try {
            // The first non-loopback IPv4 address in interface order wins; an IPv6-only device or
            // any error falls through to "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // If the WebView user agent cannot be had, the http.agent system property is used, and
            // "" if that is unset too.
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }
}
