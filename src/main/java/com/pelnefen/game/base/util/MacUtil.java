/*
 * Produces a MAC address string for the device. On API 23 and above, the wlan0 or eth0 hardware
 * address is read through NetworkInterface first, with WifiManager as the fallback. Below API 23,
 * only WifiManager is used. Any empty result becomes the fixed string "02:00:00:00:00:00". The
 * WifiManager path runs only after checkPermission confirms ACCESS_WIFI_STATE.
 */
package com.pelnefen.game.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

@Keep
public class MacUtil {

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        String mac = "";
        // The order of sources depends on the API level. Both helpers return null or an empty
        // string on failure, which the check below replaces with the fixed value.
        if (Build.VERSION.SDK_INT < 23) {
            mac = getMacBySystemInterface(context);
        } else {
            mac = getMacByJavaAPI();
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context);
            }
        }

        if (TextUtils.isEmpty(mac)) {
            mac = "02:00:00:00:00:00";
        }
        return mac;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMacByJavaAPI() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                // The first interface named wlan0 or eth0 decides the result. If its address is
                // empty, null is returned without checking the other interface.
                if ("wlan0".equals(iF.getName()) || "eth0".equals(iF.getName())) {
                    byte[] addr = iF.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits plus a colon. The trailing
                        // colon is then removed and the text lowercased, so bytes 0A,1B give
                        // "0A:1B:", then "0A:1B", then "0a:1b".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString();
                    return mac.toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable e) {
            // 获取失败时返回 null
        }

        return null;
    }

    private static String getMacBySystemInterface(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String result = "";
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // WifiInfo is read only when ACCESS_WIFI_STATE is granted. Otherwise, or on any
            // exception, "" is returned.
            if (checkPermission(ctx, "android.permission.ACCESS_WIFI_STATE")) {
                WifiInfo info = wifi.getConnectionInfo();
                result = info.getMacAddress();
            }
        } catch (Throwable e) {
            // 获取失败时返回空字符串
        }
        return result;
    }

    /**
     * Context.checkPermission(java.lang.String)
     *
     * @param permission 权限
     * @return 权限判断.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        boolean flag = false;
        // On API 23 and above, Context.checkSelfPermission is invoked by reflection, and any
        // failure leaves the result false. Older versions ask PackageManager about this app's own
        // package.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                final Class<?> clazz = Class.forName("android.content.Context");
                final Method checkSelfPermissionMethod = clazz.getMethod("checkSelfPermission", String.class);
                final int result = (Integer) checkSelfPermissionMethod.invoke(context, permission);
                flag = result == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable th) {
                // do nothing
            }
        } else {
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            flag = result == PackageManager.PERMISSION_GRANTED;
        }
        return flag;
    }
}
