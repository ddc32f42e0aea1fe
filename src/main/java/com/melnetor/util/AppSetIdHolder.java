/*
 * Lazily created singleton that asynchronously requests the app set ID from Play services. On
 * success it keeps the ID and passes it as the user ID to Firebase Analytics, Crashlytics and the
 * billing library. getAppSetId returns null until a fetchAppSetId call has succeeded; failures are
 * only logged.
 */
package com.melnetor.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.library.lanrovo.billinglib.Billing;
import com.melnetor.bytes.AppContext;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cydelor.common.utils.Logger;

public class AppSetIdHolder {

    private static final String logTag = "a";

    private String appSetId;

    private AppSetIdHolder() {

    }

    /**
     * JVM class initialisation builds the instance once, on the first getInstance call.
     */
    private static class InstanceHolder{
        private static final AppSetIdHolder instance = new AppSetIdHolder();
    }

    public static AppSetIdHolder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 异步获取app set id
     */
    public void fetchAppSetId() {
        Context context = AppContext.getAppContext();
        // Without an application context nothing is requested, and appSetId keeps its previous
        // value.
        if (null == context) return;
        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(this::onAppSetIdReceived).addOnFailureListener(AppSetIdHolder::onAppSetIdFailed);
    }

    private void onAppSetIdReceived(AppSetIdInfo info) {
        if (null == info) return;
        appSetId = info.getId();
        Logger.logInfo(logTag, "app set id get Success, AppSetId = " + appSetId);
        // 上报
        reportUserId(appSetId);
    }

    private static void onAppSetIdFailed(Exception e) {
        Logger.logError(logTag, "app set id get Fail, Exception = " + e);
    }

    private void reportUserId(String userId) {
        Context appContext = AppContext.getAppContext();
        // A null or empty ID is not reported. A Firebase exception is logged but does not stop the
        // billing step below.
        if(appContext != null && !TextUtils.isEmpty(userId)){
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
                firebaseAnalytics.setUserId(userId);
                //记录用户ID
                FirebaseCrashlytics.getInstance().setUserId(userId);

            } catch (Exception e) {
                Logger.logException(logTag, e);
            }

            // 传入用户 ID
            Billing billing = Billing.getInstance();
            // 上报ID
            if (billing.getCurrentFirebaseId() == null) {
                billing.setFirebaseId(userId);
            }
        }
    }

    public String getAppSetId() {
        return appSetId;
    }
}
