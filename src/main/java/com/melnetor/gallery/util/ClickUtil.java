/*
 * Process-wide throttles for clicks and saves, kept in static fields and guarded by the class
 * lock. isLock is a plain flag that callers set and read themselves. The timed checks all share
 * lastClickTime, so a call accepted by isSave, isStatusReady or either isClickable restarts the
 * window for all of them.
 */
package com.melnetor.gallery.util;

/**
 * This class prevents from multiple-clicks on views.
 */

public class ClickUtil {


    /**
     * 锁定标志，防止重复点击
     */
    private static boolean isLock = false;
    /**
     * Zero lets the first timed check pass, since the current time is far past any window.
     */
    private static long lastClickTime = 0;

    public static synchronized boolean isClick() {
        return isLock;
    }

    public static synchronized void setLock(Boolean lock) {
        isLock = lock;
    }


    /**
     * 不能频繁保存
     * @return
     */
    public static synchronized boolean isSave() {
        long currentTimeMillis = System.currentTimeMillis();
        // The test is strictly greater, so a call exactly 1000 ms later is refused, and a refused
        // call does not move lastClickTime.
        if (currentTimeMillis - lastClickTime > 1000) {
            lastClickTime = currentTimeMillis;
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean isStatusReady() {
        long currentTimeMillis = System.currentTimeMillis();
        // Half-second window, sharing its timestamp with the 1000 ms checks.
        if (currentTimeMillis - lastClickTime > 500) {
            lastClickTime = currentTimeMillis;
            return true;
        } else {
            // 拦截
            return false;
        }
    }

    /**
     * unique Clickable
     * @return
     */
    public static synchronized boolean isClickable() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 1000) {
            lastClickTime = currentTimeMillis;
            return true;
        } else {
            //拦截
            return false;
        }
    }


    /**
     *有延迟时长清除的不能重复事件
     * @param time
     * @return
     */
    public static synchronized boolean isClickable(long time) {
        long currentTimeMillis = System.currentTimeMillis();
        // With time 0, only calls in the same millisecond as the last accepted one are refused. If
        // the wall clock is set back, every call is refused until it catches up.
        if (currentTimeMillis - lastClickTime > time) {
            lastClickTime = currentTimeMillis;
            return true;
        } else {
            // 拦截
            return false;
        }
    }

}
