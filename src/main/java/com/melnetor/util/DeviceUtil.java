/*
 * Device helpers: the real screen size, navigation bar detection, a few flags in the shared
 * "common_sp" preferences file, and a raw file copy. The navigation bar check combines a framework
 * resource with a system property read through reflection. The preference setters each write one
 * key to the same file with apply, so the disk write happens asynchronously.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydelor.common.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class DeviceUtil {

    /**
     * 获取屏幕尺寸信息(实际尺寸，包括导航栏)
     */
    public static com.melnetor.util.ScreenSize getScreenSize(Context context) {
        // Width starts from the deprecated getWidth and is replaced below wherever the real height
        // is read, so both are measured the same way.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = 0;

        // API 17 and later take the real metrics, which include the navigation bar. API 14–16 try
        // the hidden raw getters. Below that, height remains 0.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                // The raw getters are not public API, so they are reached by reflection. Any
                // failure falls back to getMetrics, which may exclude system decorations.
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } catch (Exception e) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
            }
        }

        com.melnetor.util.ScreenSize screenSize = new com.melnetor.util.ScreenSize(width, height);
        Logger.log("getScreenSize", screenSize.toString());
        return screenSize;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        Resources rs = context.getResources();
        // Looks up the framework's own bool resource; an id of 0 means it does not exist on this
        // build.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0){
            hasNavigationBar =  rs.getBoolean(id);
            final String navBarOverride = getMainKeysProperty();
            // A property of "1" means hardware keys are present, so there is no bar. "0" forces a
            // bar. Null or any other value keeps the resource's answer.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
            return hasNavigationBar;
        }else{
            // Without the resource, a device with no permanent menu key is assumed to show a bar.
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
            return hasNavigationBar;
        }
    }

    private static String getMainKeysProperty() {
        String mainKeysProperty = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is a hidden class, so it is called by reflection. Any
                // Throwable, or a platform below KitKat, leaves the result null.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                mainKeysProperty = (String)get.invoke((Object)null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                ;
            }
        }
        return mainKeysProperty;
    }

    public static boolean getStickerTipSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        // Returns true when the key was never stored.
        return sp.getBoolean("switch_sticker_tip", true);
    }

    public static void setFrontFlashGuideShown(Context context, boolean nShown) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sp.edit().putBoolean("sp_key_front_flash_guide_shown", nShown).apply();
    }

    public static void setDefaultStickerResId(Context context, int resId) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        sp.edit().putInt("default_sticker_res_id_v1", resId).apply();
    }

    public static void setDefaultSticker(Context context, String sticker) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        sp.edit().putString("default_sticker_v1", sticker).apply();
    }

    /**
     * IOExceptions are printed and swallowed, so the caller gets no signal of failure. A partly
     * written target file can remain.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
             inStream = new FileInputStream(oldPath); //读入原文件

             fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteread = 0; //读取的字节数
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
