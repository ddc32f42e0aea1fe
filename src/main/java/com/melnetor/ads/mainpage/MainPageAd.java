/*
 * Base class for main-page ads. Builder picks HomeMainPageAd or DefaultMainPageAd from the type
 * flag, attaches an optional listener and runs onCreate and onStart at once, so build returns an
 * object that has already started. The lifecycle hooks here are empty except onStop and onDestroy,
 * which only set flags. shouldShowAd is false unless a subclass overrides it. The protected
 * helpers store today's date in AppPrefs and send launch events.
 */
package com.melnetor.ads.mainpage;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.selfie.AppPrefs;
import com.melnetor.stat.StatApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainPageAd {

    protected boolean stopped = false;
    protected boolean destroyed = false;
    protected Activity activity = null;
    protected Handler handler = null;
    /**
     * Creation time in epoch milliseconds, fixed when the object is constructed.
     */
    protected final long createdAt = System.currentTimeMillis();
    protected com.cydelor.ad.b.a adListener;

    public static class Builder {
        Activity activity = null;
        Handler handler = null;
        com.cydelor.ad.b.a listener;
        /**
         * Defaults to true, so a Builder that never calls setActivityAndType builds a
         * HomeMainPageAd with a null activity.
         */
        boolean isHomeType = true;

        public Builder setActivityAndType(Activity a, boolean hometype) {
            activity = a;
            isHomeType = hometype;
            return this;
        }

        public Builder setHandler(Handler h) {
            handler = h;
            return this;
        }

        public Builder setListener(com.cydelor.ad.b.a listener) {
            this.listener = listener;
            return this;
        }

        public MainPageAd build() {
            MainPageAd mainPageAd;
            if (isHomeType) {
                mainPageAd = new HomeMainPageAd(activity, handler);
            } else {
                mainPageAd = new DefaultMainPageAd(activity, handler);
            }
            // A null listener leaves adListener untouched instead of overwriting it with null.
            if (listener != null) {
                mainPageAd.adListener = listener;
            }
            // The caller gets back an object whose onCreate and onStart have already run.
            mainPageAd.onCreate();
            mainPageAd.onStart();
            return mainPageAd;
        }
    }

    public MainPageAd(Activity a, Handler h) {
        activity = a;
        handler = h;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        stopped = true;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean shouldShowAd() {
        return false;
    }

    protected void saveLaunchDate() {

        // Only the yyyy-MM-dd day part in the default time zone is stored, so two launches on the
        // same local day mark the same string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String curDate = simpleDateFormat.format(date);
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.markMainAd(curDate);
    }

    protected void reportLaunch(boolean networkOn) {
        Map<String, String> map = new HashMap<>();
        // With network on, a separate BM_launch_networkOn event is sent first. BM_launch is always
        // sent, with network_status set to on or off.
        if (networkOn) {
            map.put("network_status", "on");
            StatApi.onEvent(AppPrefs.getInstance().context, "BM_launch_networkOn");
        } else {
            map.put("network_status", "off");
        }
        StatApi.onEvent(AppPrefs.getInstance().context, "BM_launch", map);
    }
}
