/*
 * Static helpers around one shared loader for id 297. loadSplash creates it once and calls it.
 * showSplash always runs loadSplash first, so the loader exists before a builder is bound.
 * reloadSplash passes 297 to f.a before loading again.
 */
package com.melnetor.ads.splash;

import android.app.Activity;

import com.cydelor.ad.b.e;
import com.cydelor.ad.b.f;
import com.cydelor.ad.nativead.j;

public class SplashAd {
    private static e splashLoader = null;
    private static SplashAd instance = null;

    public static void loadSplash(Activity act) {
        if(splashLoader == null){
            splashLoader = new e(act.getApplicationContext(), 297);
        }
        splashLoader.a("", null);
    }

    public static void showSplash(final Activity activity, j builder, f.b callback) {
        loadSplash(activity);
        splashLoader.a(builder, callback);
    }

    public static void onSplashDismiss(){
    }

    public static void reloadSplash(Activity act) {
        f.a(297);
        loadSplash(act);
    }


}
