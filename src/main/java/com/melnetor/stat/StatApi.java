/*
 * Static facade that sets up attribution, traffic-source and Facebook tracking, then forwards
 * lifecycle callbacks, named events, Adjust events, Crashlytics calls and purchase records to
 * analytics helpers. init has to run before onEventBegin and onEventEnd, which use the application
 * context it stores. traceActivityResumed and traceActivityPaused share a static map of Firebase
 * Performance traces keyed by activity simple name and one frame-metrics aggregator, so each pause
 * closes the trace its matching resume opened. sendSubscribeInfo turns Play Billing product and
 * purchase data into one billing record with a formatted price.
 */
package com.melnetor.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.BillingUtil;
import com.melnetor.SharedPrefsClearer.QueuedWorkClearer;
import com.melnetor.common.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.lanrovo.trafficsource.ChannelSetting;
import com.lanrovo.trafficsource.TrafficSource;
import com.cydelor.adjust.AdjustTracker;
import com.cydelor.baseevent.bean.AdjustAttributionBean;
import com.cydelor.baseevent.Md5Utils;
import com.cydelor.baseevent.StatOnEvent;
import com.cydelor.baseevent.bean.BillingBean;
import com.cydelor.facebook.FacebookHelper;
import com.cydelor.firebase.core.LayerInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StatApi {

    /**
     * Shared by all traced activities: add starts collecting frame durations for an activity's
     * window, and remove hands back the counts and stops collecting.
     */
    private static final FrameMetricsAggregator mFrameMetricsAggregator = new FrameMetricsAggregator();
    /**
     * Application context set by init; it stays null until then, and the event begin/end methods
     * pass it on.
     */
    private static Context sContext;

    /**
     * Narrows to the application context first because each SDK setup below casts it to
     * Application; a context whose application context is not an Application fails there with
     * ClassCastException.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        ChannelSetting setting = new ChannelSetting("YOUR_ADJUST_APP_TOKEN", false, true, true, true);
        TrafficSource.Companion.getInstance().init((Application) sContext, setting);

        LayerInfo.Companion.init((Application) sContext);
        FacebookHelper.Companion.initialize((Application) sContext, sContext.getString(R.string.facebook_app_id));
        // The attribution callback ignores the bean it receives, so nothing here reacts to
        // attribution results.
        AdjustTracker.Companion.init((Application) sContext, "YOUR_ADJUST_APP_TOKEN", new Function1<AdjustAttributionBean, Unit>() {
            @Override
            public Unit invoke(AdjustAttributionBean s) {
                return null;
            }
        });
    }

    public static void updateOnlineConfig(Context context) {

    }

    public static void setDebugMode(Boolean debug) {
        StatOnEvent.Companion.setDebugMode(debug);
    }

    public static void onCreate(Activity activity) {
        StatOnEvent.Companion.onCreate(activity);
        TrafficSource.Companion.getInstance().bindActivity(activity);
    }

    public static void onStart(Activity activity) {

    }

    public static void onResume(Activity activity) {
        StatOnEvent.Companion.onResume(activity);
    }

    public static void onPause(Activity activity) {
        StatOnEvent.Companion.onPause(activity);
    }

    public static void onStop(Activity activity) {

    }

    public static String getAdJustId() {
        return Adjust.getAdid();
    }

    /**
     * Both overloads pass the event name to clearPendingWork before logging, so that call runs for
     * every event sent through here.
     */
    public static void onEvent(Context context, String eventName) {
        QueuedWorkClearer.clearPendingWork(eventName);
        StatOnEvent.Companion.logEvent(context, eventName);

    }

    public static void onEvent(Context context, String eventName, Map<String, String> map) {
        QueuedWorkClearer.clearPendingWork(eventName);
        StatOnEvent.Companion.logEventWithParams(context, eventName, map);

    }

    /**
     * Begin and end use the context stored by init rather than a caller context, so init must have
     * run first.
     */
    public static void onEventBegin(String eventName, String filter) {
        StatOnEvent.Companion.logEventBegin(sContext,eventName, filter);
    }

    public static void onEventEnd(String eventName, String filter) {
        StatOnEvent.Companion.logEventEnd(sContext, eventName, filter);
    }

    public static void trackAdjustEvent(String eventToken) {
        StatOnEvent.Companion.trackAdjustEvent(eventToken);
    }

    public static void reportError(Context context, String errorReport) {
    }

    //------------------------ Crashlytics------------------------------------
    private static final Map<String, Trace> mMap = new HashMap<>();

    /**
     * The trace is stored under the activity's simple class name, so a second resume of a
     * same-named activity before its pause overwrites the stored trace. If newTrace or start
     * throws NullPointerException or IllegalStateException the error is only printed and nothing
     * is stored or aggregated.
     */
    public static void traceActivityResumed(Activity activity){
        Log.v("FirebasePerformance" , "startTrace:" + activity.getClass().getSimpleName());
        try{
            Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
            trace.start();
            mMap.put(activity.getClass().getSimpleName() , trace);
            mFrameMetricsAggregator.add(activity);

        }catch (NullPointerException | IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a trace for this name is stored, which also covers resumes that failed.
     * Otherwise it adds the frame counts gathered since add, stops the trace and drops it from the
     * map so the next resume starts fresh.
     */
    public static void traceActivityPaused(Activity activity) {
        String className = activity.getClass().getSimpleName();
        if (mMap.containsKey(className)) {
            Log.v("FirebasePerformance", "stopTrace:" + className);
            Trace trace = mMap.get(className);
            // One array per metric type; types the aggregator was not collecting are null, which
            // the checks below skip.
            final SparseIntArray[] frameRates = mFrameMetricsAggregator.remove(activity);
            // frame durations are in milliseconds
            final int frozenFrameRate = 700;
            if (frameRates != null) {
                for (SparseIntArray frameRate : frameRates) {
                    if (frameRate != null) {
                        for (int i = 0; i < frameRate.size(); i++) {
                            // each entry maps a frame duration to the number of frames that took it
                            int frameTime = frameRate.keyAt(i);
                            int frameCount = frameRate.valueAt(i);
                            // Each bucket adds to at most one of frozen or slow and always to
                            // total: 4 frames at 25 ms add 4 to slow_frames and total_frames, 1
                            // frame at 800 ms adds to frozen_frames and total_frames, 50 frames at
                            // 10 ms only to total_frames.
                            if (frameTime > frozenFrameRate) {
                                trace.incrementMetric("frozen_frames", frameCount);
                            } else if (frameTime > 16) {
                                trace.incrementMetric("slow_frames", frameCount);
                            }
                            trace.incrementMetric("total_frames", frameCount);
                        }
                    }
                }
            }
            trace.stop();
            mMap.remove(className);
        }
    }

    /**
     * Opens and at once stops a one-off trace, so its duration is near zero and the useful value
     * is the counter named by the second argument, raised by the third. Firebase failures are
     * swallowed.
     */
    public static void onEventFirebasePerformance(String eventName, String in, long currentTime2) {
        try {
            Trace trace = FirebasePerformance.getInstance().newTrace(eventName);
            trace.start();

            trace.incrementMetric(in, currentTime2);
            trace.stop();
        } catch (IllegalStateException | NullPointerException ignored) {

        }
    }

    public static void setUserProperty(String key1, String s) {
    }

    public static void onFirebaseRecordException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void onFirebaseLog(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (Exception ignore) {
        }
    }

    //------------------------ Crashlytics End--------------------------------------------

    //---------------------------Subscribe Info Start-----------------------------------------
    public static void sendSubscribeInfo(ProductDetails productDetails, Purchase purchase) {
        // Without product details nothing is reported; purchase is not checked, so it must be
        // non-null whenever productDetails is.
        if (productDetails != null) {
            // Micros to currency units, then at most two decimals with trailing zeros dropped:
            // 4990000 becomes "4.99" and 5000000 becomes "5".
            float price_f = BillingUtil.getPriceAmountMicros(productDetails) / 1000000f;
            // US symbols keep a dot separator whatever the device locale, so a German device still
            // sends "4.99", not "4,99".
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            DecimalFormat decimalFormat = new DecimalFormat("#####.##", symbols);
            String price = decimalFormat.format(price_f);
            String productType = productDetails.getProductType();
            String priceCurrencyCode = BillingUtil.getPriceCurrencyCode(productDetails);
            BillingBean billingBean = new BillingBean();
            billingBean.setOrderId(purchase.getOrderId());
            billingBean.setEventToken("YOUR_ADJUST_EVENT_TOKEN");
            billingBean.setSku(BillingUtil.getProductId(purchase));
            billingBean.setPrice(price);
            billingBean.setQuantity(1);
            billingBean.setCurrency(priceCurrencyCode);
            // True only for one-time products; subscriptions give false.
            billingBean.setInApp(BillingClient.ProductType.INAPP.equals(productType));//是否是内购
            billingBean.setPurchaseTime(purchase.getPurchaseTime());
            billingBean.setPurchaseToken(purchase.getPurchaseToken());
            billingBean.setOrderIdHash(Md5Utils.Companion.md5(purchase.getOrderId()));
            billingBean.setProductId(BillingUtil.getProductId(purchase));
            billingBean.setProductType(productType);
            billingBean.setDisplayPrice(price);
            billingBean.setVersion("1");
            StatOnEvent.Companion.logBilling(billingBean);
        }
    }

    public static void downloadResource(Context context, String event, String resName) {

    }

    //---------------------------Subscribe Info End-------------------------------------------
}
