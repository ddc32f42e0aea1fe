package com.melnetor.util;

import android.util.Log;

/** Named trace sections (android.os.Trace) around slow work, and tagged log lines. */
public class Trace {

    public static void begin(String name) {
        android.os.Trace.beginSection(name);
    }

    public static void end(String name) {
        android.os.Trace.endSection();
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
