/*
 * Stand-in for the core of the pridefen ad SDK (CTService), which the tree doesn't hold: only the
 * start in promotion mode that AdGuardService makes. It keeps the application context it was
 * started with; there is no ad server to promote from.
 */
package com.pridefen.ads.core;

import android.content.Context;

public class CTService {
    static Context promoteContext;

    public static void initForPromote(Context context) {
        promoteContext = context;
    }
}
