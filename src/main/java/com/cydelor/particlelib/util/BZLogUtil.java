/*
 * Gates Android logging behind one static switch that is off until setLog(true), so every method
 * here is a no-op by default. Overloads that take a tag pass it through; those without one log
 * under the shared "bz_" tag.
 */
package com.cydelor.particlelib.util;

import android.util.Log;

public class BZLogUtil {
    /**
     * Shared by all callers in the process; it starts false, so nothing is logged until
     * setLog(true).
     */
    private static boolean gIsLog;
    private static final String TAG = "bz_";

    public static void setLog(boolean isLog){
        gIsLog = isLog;
    }

    public static boolean getIsLog(){
        return gIsLog;
    }

    /**
     * The TAG parameter hides the static field, so this overload logs under the caller's tag; the
     * other tag-taking overloads behave the same way.
     */
    public static void v(String TAG,String msg){
        if(gIsLog){
            Log.v(TAG,msg);
        }
    }

    public static void v(String msg){
        if(gIsLog){
            Log.v(TAG,msg);
        }
    }

    public static void d(String TAG,String msg){
        if(gIsLog){
            Log.d(TAG,msg);
        }
    }

    public static void d(String msg){
        if(gIsLog){
            Log.d(TAG,msg);
        }
    }

    public static void w(String TAG,String msg){
        if(gIsLog){
            Log.w(TAG,msg);
        }
    }

    public static void w(String msg){
        if(gIsLog){
            Log.w(TAG,msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr){
        if(gIsLog){
            Log.d(tag,msg,tr);
        }
    }

    public static void i(String tag, String msg){
        if(gIsLog){
            Log.i(tag,msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr){
        if(gIsLog){
            Log.i(tag,msg,tr);
        }
    }

    public static void e(String TAG,String msg){
        if(gIsLog){
            Log.e(TAG,msg);
        }
    }

    public static void e(String msg){
        if(gIsLog){
            Log.e(TAG,msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr){
        if(gIsLog){
            Log.e(tag,msg,tr);
        }
    }

    /**
     * Two-argument form with a Throwable: the string is the message and the tag is always "bz_".
     */
    public static void e(String msg, Throwable tr){
        if(gIsLog){
            Log.e(TAG,msg,tr);
        }
    }

}
