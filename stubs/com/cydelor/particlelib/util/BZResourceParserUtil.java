/*
 * Stand-in for the particle library's resource parser facade (native in the real library): it only
 * keeps the context it is given; no job reads particle resource files through it.
 */
package com.cydelor.particlelib.util;

import android.content.Context;

public class BZResourceParserUtil {
    private static Context context;

    public static void init(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }
}
