/*
 * Handles the display notch for one vendor's devices entirely through reflection, looking up the
 * vendor classes by name at run time. The two query methods load the notch-size utility through
 * the activity's class loader and call its static methods. The two layout methods wrap the
 * window's current layout params in the vendor's extension class, then add or clear one flag on
 * it. Every reflective failure is caught and printed, and the method keeps its default result.
 * isHideNotch reads a secure system setting instead of using reflection.
 */
package com.melnetor.gallery.util.notchcompat;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HuaweiNotchCompat implements INotchCompat {

    /**
     * 是否是刘海屏手机
     */
    private static final String HW_NOTCH_SIZE_UTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_HAS_NOTCH_IN_SCREEN = "hasNotchInScreen";//判断是否有刘海
    private static final String METHOD_GET_NOTCH_SIZE = "getNotchSize";//判断刘海尺寸

    private static final String HW_NOTCH_LAYOUT_PARAMS_EX = "com.huawei.android.view.LayoutParamsEx";
    private static final String METHOD_CLEAR_NOTCH_FLAGS = "clearHwFlags";
    private static final String METHOD_ADD_NOTCH_FLAGS = "addHwFlags";
    /**
     * The single flag bit passed to both addHwFlags and clearHwFlags, so useNotch and
     * neverUseNotch switch the same bit on and off.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;


    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";


    @Override
    public boolean isNotchScreen(Activity activity) {
        // Starts false, so any lookup or invocation failure reports a screen without a notch.
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass(HW_NOTCH_SIZE_UTIL);
            Method get = HwNotchSizeUtil.getMethod(METHOD_HAS_NOTCH_IN_SCREEN);
            // hasNotchInScreen is a static method, so invoke ignores the receiver argument; the
            // boxed Boolean result is unboxed into ret.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the second entry, which the vendor API reports as the notch height.
     * If the lookup throws, the array stays {0, 0} and 0 is returned.
     */
    @Override
    public int getNotchHeight(Activity activity) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass(HW_NOTCH_SIZE_UTIL);
            Method get = HwNotchSizeUtil.getMethod(METHOD_GET_NOTCH_SIZE);
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret[1];
    }

    @Override
    public void useNotch(Activity activity) {
        Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        try {
            // Class.forName resolves through this class's own loader, whereas the two query
            // methods go through the activity's class loader.
            Class<?> layoutParamsExCls = Class.forName(HW_NOTCH_LAYOUT_PARAMS_EX);
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attrs);
            Method method = layoutParamsExCls.getMethod(METHOD_ADD_NOTCH_FLAGS, int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void neverUseNotch(Activity activity) {
        Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName(HW_NOTCH_LAYOUT_PARAMS_EX);
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attrs);
            // Same reflective path as useNotch, but clearHwFlags removes the bit instead of adding
            // it.
            Method method = layoutParamsExCls.getMethod(METHOD_CLEAR_NOTCH_FLAGS, int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isHideNotch(Activity activity) {
        // A missing key falls back to 0, which reports the notch as not hidden; only a stored
        // value of exactly 1 returns true.
        return (Settings.Secure.getInt(activity.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 1);
    }


}
