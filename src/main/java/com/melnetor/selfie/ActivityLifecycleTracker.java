/*
 * Receives lifecycle callbacks for every activity, forwarding each to StatApi and timing each
 * resumed-to-paused span with a Firebase Performance trace named after the activity's class.
 * Resume starts the trace, stores it in activityTraces and registers the activity with
 * frameMetrics; pause turns the collected frame data into trace counters, stops the trace and
 * drops it. activityCount counts started minus stopped activities, and when it falls to zero on
 * API level 28 the ad SDK is set up again through initAdSdk.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

import com.melnetor.analytics.StatInitializer;
import com.melnetor.main.MainActivity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppSizeInfo;
import com.melnetor.util.ChannelInfo;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.plugin.PluginConfig;
import com.plugin.PluginManager;
import com.cydelor.ad.AdManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by simple class name, so a second resume of the same class before its pause replaces
     * the stored trace.
     */
    Map<String, Trace> activityTraces = new HashMap<String, Trace>();
    private int activityCount = 0;

    FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();

    public void initAdSdk(Application application) {
        PluginConfig config = new PluginConfig();
        config.setApplication(application);
        config.putStringParam(9, "ca-app-pub-0000000000000000~0000000000");
        config.putIntParam("lock_back_interstitialid", 435);
        config.putIntParam("lock_result_nativeid", 434);
        config.putIntParam("inform_back_interstitialid", 433);
        config.putIntParam("info_result_nativeid", 432);
        // Verbose logging is on when AppSizeInfo reports a size of at least 10000.
        config.setVerbose(AppSizeInfo.getSize(application) >= 10000);
        config.setAdEnabled(AppPrefs.getInstance().isVip());

        config.setChannel(MainActivity.class.getName());
        PluginManager.getInstance().init(application, config);
        AdManager.getInstance().setChannel(ChannelInfo.getInstance(application.getApplicationContext()).getChannel());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StatApi.onCreate(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
        if (activityTraces.containsKey(activity.getClass().getSimpleName())) {
            Log.v("FirebasePerformance", "stopTrace:" + activity.getClass().getSimpleName());
            Trace trace = activityTraces.get(activity.getClass().getSimpleName());
            // Removing the activity also ends frame collection for it; a null result skips the
            // counters but the trace is still stopped.
            SparseIntArray[] metrics = frameMetrics.remove(activity);
            if (metrics != null) {
                for (SparseIntArray frameTimes : metrics) {
                    if (frameTimes != null) {
                        for (int i = 0; i < frameTimes.size(); i++) {
                            // Each key is a frame duration and its value the number of frames:
                            // durations above 700 count as frozen, 17 to 700 as slow, and every
                            // frame adds one to total_frames.
                            int duration = frameTimes.keyAt(i);
                            int count = frameTimes.valueAt(i);
                            if (duration > 700) {
                                // Very slow
                                trace.incrementMetric("frozen_frames", count);
                            } else if (duration > 16) {
                                // Slow
                                trace.incrementMetric("slow_frames", count);
                            }

                            trace.incrementMetric("total_frames", count);
                        }
                    }
                }
            }
            trace.stop();
            // Dropping the entry keeps a later pause from stopping an already stopped trace.
            activityTraces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);
        if (activity!=null) {
            // Runs on every resume, not only the first.
            StatInitializer.init(activity.getApplicationContext());
        }
        Log.v("FirebasePerformance", "startTrace:" + activity.getClass().getSimpleName());
        Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
        trace.start();
        activityTraces.put(activity.getClass().getSimpleName(), trace);
        frameMetrics.add(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        StatApi.onStart(activity);
        activityCount++;
        android.util.Log.d("activityCount", " activityCount++ " + activityCount);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StatApi.onStop(activity);
        activityCount--;
        android.util.Log.d("activityCount", "activityCount-- " + activityCount);
        // Zero means no started activity remains; this fires each time that happens, not just
        // once.
        if (activityCount <= 0 && Build.VERSION.SDK_INT == 28) {
            initAdSdk(activity.getApplication());
        }
    }

}
