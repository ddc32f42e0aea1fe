/*
 * Debounces taps across the whole app. isFastClick reports whether less than one second has passed
 * since its own previous call, whichever button made it.
 */
package com.pelnefen.game.base.util;

import androidx.annotation.Keep;

/**
 * desp: 连续点击过快时使用，避免产生多个跳转界面
 */
@Keep
public class ClickUtil {
    private static int lastButtonId = -1;
    private static long lastClickTime;
    /**
     * 连续按钮点击时间间隔
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        }
        // The time is updated even on fast clicks, so calls at 5000, 5600 and 6400 ms return
        // false, true, true.
        lastClickTime = currentClickTime;
        return flag;
    }

}
