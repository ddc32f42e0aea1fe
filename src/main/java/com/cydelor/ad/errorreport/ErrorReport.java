/* Error reporting of the ad SDK: init keeps the application context the reports are made with. */
package com.cydelor.ad.errorreport;

import android.content.Context;

public class ErrorReport {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
