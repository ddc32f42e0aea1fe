/*
 * Decides whether the display has a notch by trying several vendor-specific probes and returning
 * true if any of them reports one. Each probe looks up a platform class or system feature by name,
 * using reflection where the class is not public API. A failed lookup is caught, so a class
 * missing on a given device counts as no notch. hasNotch evaluates the probes in order and stops
 * at the first true.
 */
package com.plugin.lockscreen.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过各厂商私有接口判断是否为刘海屏
 */
public class NotchUtil {
    public static boolean hasNotch(Context context) {
        // The context is cast to Activity, so hasNotch needs an Activity; any other Context throws
        // ClassCastException before the other probes run.
        return getSystemPropertyInt("ro.miui.notch", (Activity) context) == 1 ||
                hasHuaweiNotch(context) ||
                hasOppoNotch(context) ||
                hasFtNotch(context);
    }

    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // On devices without this class, ClassNotFoundException is caught below and the result
            // stays false.
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();//获得所有的方法

            if (methods == null) {
                return ret;
            }

            // The loop matches declared methods by name, ignoring case, and invokes the first
            // match with the int flag; if nothing matches, the result stays false.
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];//获得方法对象
                if (m != null && m.getName().equalsIgnoreCase("isFeatureSupport")) {
                    // The Class object is passed as the receiver, which Method.invoke ignores for
                    // a static method.
                    return (boolean) m.invoke(ftFeature, 0x00000020);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //Oppo 判断
    public static boolean hasOppoNotch(Context context) {
        // This probe is a plain package-manager feature query, so it needs no reflection or
        // exception handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //华为判断
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method ends up in the catch with ret still false.
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                ret = (boolean) get.invoke(hwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getSystemPropertyInt(String key, Activity activity) {
        int ret = 0;
        // The property is read only when isXiaomi is true; on every other device this returns 0
        // without touching reflection.
        if (isXiaomi()) {
            try {
                ClassLoader cl = activity.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                // This invokes the hidden SystemProperties.getInt(String, int) with a default of
                // 0, so an unset key also yields 0, and hasNotch treats only the value 1 as a
                // notch.
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = key;
                valueArgs[1] = 0;
                ret = (int) get.invoke(SystemProperties, valueArgs);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    public static boolean isXiaomi() {
        // The check is an exact, case-sensitive match on Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
