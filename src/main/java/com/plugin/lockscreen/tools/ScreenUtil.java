/*
 * Reads display sizes in pixels from the window manager's default display. Heights come from the
 * full real display where the API level allows: reflection on hidden Display methods for API 13 to
 * 16, and getRealMetrics from 17 on. Width always comes from getMetrics. The min and max helpers
 * compare those two numbers, so their answers do not depend on orientation. The status-bar height
 * is read by reflection on an internal dimension resource.
 */
package com.plugin.lockscreen.tools;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {
    /**
     * 获取屏幕宽度与真实高度中较小的值
     */
    public static int getMinScreenSize(@NonNull Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int height = getRealScreenHeight(context);
        int width = dm.widthPixels;
        // For example, width 1080 and real height 2340 in portrait return 1080; equal values
        // return the height.
        if (height > width) {
            return width;
        } else {
            return height;
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(@NonNull Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // This follows the current orientation, so the value changes when the device rotates.
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的真实高度（获取屏幕的尺寸为实际尺寸而非标示屏幕尺寸）
     */
    public static int getRealScreenHeight(@NonNull Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        // Below API 13 only getMetrics is available, and its height can leave out the space taken
        // by system bars.
        if (Build.VERSION.SDK_INT < 13) {
            return dm.heightPixels;
        } else if (Build.VERSION.SDK_INT == 13) {
            try {
                // These hidden methods are reached through reflection; if a call fails, control
                // falls through to the final return of the getMetrics height.
                Method method = display.getClass().getMethod("getRealHeight");
                return (Integer) method.invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
            try {
                Method method = display.getClass().getMethod("getRawHeight");
                return (Integer) method.invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            // getRealMetrics overwrites dm with the full display size, including the areas used by
            // system decorations.
            display.getRealMetrics(dm);
            return dm.heightPixels;
        }
        // This line is reached only when a reflective call above has failed.
        return dm.heightPixels;
    }

    /**
     * 获取屏幕真实高度与宽度中较大的值
     */
    public static int getMaxScreenHeight(@NonNull Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        // Width comes from getMetrics while height comes from real metrics, so the larger of the
        // two is taken in every branch.
        int width = getScreenWidth(context);
        if (Build.VERSION.SDK_INT < 13) {
            if (dm.heightPixels > width) {
                return dm.heightPixels;
            } else {
                return width;
            }
        } else if (Build.VERSION.SDK_INT == 13) {
            try {
                Method method = display.getClass().getMethod("getRealHeight");
                int realHeight = (Integer) method.invoke(display);
                if (realHeight > width) {
                    return realHeight;
                } else {
                    return width;
                }
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
            try {
                Method method = display.getClass().getMethod("getRawHeight");
                int rawHeight = (Integer) method.invoke(display);
                if (rawHeight > width) {
                    return rawHeight;
                } else {
                    return width;
                }
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
            if (dm.heightPixels > width) {
                return dm.heightPixels;
            } else {
                return width;
            }
        }
        // This is the fallback after a reflective failure, comparing the plain getMetrics height
        // instead.
        if (dm.heightPixels > width) {
            return dm.heightPixels;
        } else {
            return width;
        }
    }

    /**
     * 通过反射调用的方式获取状态栏高度
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds a resource id, which is turned into an int through toString and
            // parseInt and then resolved to pixels against the app's resources.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The result is 0 when any reflective step fails, so callers get 0 rather than an
        // exception.
        return statusBarHeight;
    }

    /**
     * The height the system gives the navigation bar, 0 when it names none.
     */
    public static int getNavigationBarHeight(@NonNull Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
