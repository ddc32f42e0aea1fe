/*
 * Static helpers for an Activity's window: one reports whether part of the physical display is
 * withheld from app content, and the other combines the system UI flags for hiding the navigation
 * bar.
 */
package com.lanrovo.privacypolicy

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.View

class ScreenUtils {
    companion object {
        //判断当前设备是否有虚拟导航栏
        fun hasNavigationBar(activity: Activity): Boolean {
            val display = activity.windowManager.defaultDisplay

            val realDisplayMetrics = DisplayMetrics()
            // Below API 17 the real metrics stay at zero, so both differences are negative and the
            // result is false.
            if (Build.VERSION.SDK_INT >= 17){
                display.getRealMetrics(realDisplayMetrics)
            }
            val realHeight = realDisplayMetrics.heightPixels//实际屏幕高度(包括虚拟键)
            val realWidth = realDisplayMetrics.widthPixels

            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)

            val displayHeight = displayMetrics.heightPixels//不包括虚拟键高度的屏幕高度
            val displayWidth = displayMetrics.widthPixels
            // Example: a real height of 2340 against a usable height of 2214 leaves 126 pixels, so
            // the result is true.
            return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
        }

        fun getFlagConstant(): Int {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
