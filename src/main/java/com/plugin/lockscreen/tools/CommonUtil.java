/*
 * Stateless static helpers for the lock-screen UI and its event reporting: date and clock text,
 * dp-to-pixel sizing, touch hit-testing and a network-availability check. Every method computes
 * its result from its arguments, the clock or system services, and keeps nothing between calls.
 */
package com.plugin.lockscreen.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {

    /**
     * 取GMT+8时区下的英文星期、日期和月份
     *
     * @return 形如 "星期，日 月" 的字符串
     */
    public static String getWeekdayAndDate() {
        //获取英文星期，月份名称
        String week = "";
        String month = "";

        Calendar c = Calendar.getInstance();
        // Fields are computed in GMT+8, not the device zone; for example, 23:00 UTC on a Monday is
        // 07:00 Tuesday there, so the label says Tuesday.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH is zero-based, so the +1 maps January to 1 for the chain below.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        String currentDate = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the chain below.
        int currentWeek = c.get(Calendar.DAY_OF_WEEK);
        if (1 == currentWeek) {
            week = "Sunday";
        } else if (2 == currentWeek) {
            week = "Monday";
        } else if (3 == currentWeek) {
            week = "Tuesday";
        } else if (4 == currentWeek) {
            week = "Wednesday";
        } else if (5 == currentWeek) {
            week = "Thursday";
        } else if (6 == currentWeek) {
            week = "Friday";
        } else if (7 == currentWeek) {
            week = "Saturday";
        }
        if (1 == currentMonth) {
            month = "Jan";
        } else if (2 == currentMonth) {
            month = "Feb";
        } else if (3 == currentMonth) {
            month = "Mar";
        } else if (4 == currentMonth) {
            month = "Apr";
        } else if (5 == currentMonth) {
            month = "May";
        } else if (6 == currentMonth) {
            month = "Jun";
        } else if (7 == currentMonth) {
            month = "Jul";
        } else if (8 == currentMonth) {
            month = "Aug";
        } else if (9 == currentMonth) {
            // September uses the four-letter form "Sept", while every other month uses three
            // letters.
            month = "Sept";
        } else if (10 == currentMonth) {
            month = "Oct";
        } else if (11 == currentMonth) {
            month = "Nov";
        } else if (12 == currentMonth) {
            month = "Dec";
        }

        // The result has a full-width comma directly followed by the day, for example "Tuesday，5
        // Mar".
        return week + "，" + currentDate + " " + month;
    }

    /**
     * dp to px
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive input; for example, 10dp
        // at density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @func 判断设备是否为24小时显示，并返回当前时间
     */
    public static String getCurrentTime(Context context) {
        Date curDate = new Date(System.currentTimeMillis());
        String pattern;
        // The 12-hour pattern hh gives 01 to 12 with no AM/PM marker, so 13:05 shows as "01:05".
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            pattern = "hh:mm";
        } else {
            pattern = "HH:mm";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(curDate);
    }


    /**
     * @func 判断手势返回点是否落于一个View上。
     */
    public static boolean isPointInView(int rawx, int rawy, View view) {
        // The bounds from getLeft, getTop, getRight and getBottom are in the parent's coordinates,
        // so rawx and rawy must be in that space too. Left and top edges count as inside and right
        // and bottom edges as outside: a view spanning 0 to 100 contains 99 but not 100.
        if (rawx < view.getLeft()) {
            return false;
        }
        if (rawx >= view.getRight()) {
            return false;
        }
        if (rawy < view.getTop()) {
            return false;
        }
        if (rawy >= view.getBottom()) {
            return false;
        }
        return true;
    }


    /**
     * 判断网络是否可用
     *
     * @return true：可用，false：不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            // From API 23 the permission is checked first; without ACCESS_NETWORK_STATE the method
            // returns false instead of querying the connectivity service.
            if (23 <= Build.VERSION.SDK_INT) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, which falls through to false, as does a null context.
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
