/*
 * Tracks one game session for statistics. sendStartLog sends a start event and can start a
 * heartbeat; mHandler then resends a LETO_GAME_HEART log every 10 seconds while isPolling is set.
 * sendEndLog stops the heartbeat and reports the elapsed seconds. Client key, service key and
 * package type are set beforehand through setters and go into every log, while context, app id and
 * scene come from sendStartLog.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class ReportTaskManager {
    private static final String TAG = ReportTaskManager.class.getSimpleName();
    private long lastReportTime;
    private long duration;
    private Context mContext;
    /**
     * The heartbeat period is in milliseconds; each heart log reports a fixed time of 10, matching
     * this period.
     */
    private static final long interval = 10 * 1000L;
    private boolean isPolling = false;
    private String mAppId;
    private int mSceneType;
    private String mClientKey;
    private String mServiceKey;
    private int mPackageType;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself only while isPolling is true; endPolling clears the
            // flag and removes pending messages, so the loop stops.
            if (isPolling) {
                GameStatisticManager.statisticGameLog(mContext, mAppId, StatisticEvent.LETO_GAME_HEART.ordinal(), mSceneType, mClientKey, mServiceKey, 10, mPackageType, null);
                mHandler.sendEmptyMessageDelayed(0, interval);
            }
        }
    };

    public ReportTaskManager(Context context) {
        this.mContext = context;
    }

    public void startPolling() {
        isPolling = true;
        mHandler.sendEmptyMessageDelayed(0, interval);
    }

    public void endPolling() {
        isPolling = false;
        mHandler.removeMessages(0);
    }

    public void setServiceKey(String serviceKey) {
        mServiceKey = serviceKey;
    }

    private String getServiceKey() {
        return mServiceKey;
    }

    public void setClientKey(String key) {
        mClientKey = key;
    }

    private String getClientKey() {
        return mClientKey;
    }

    public void setPackageType(int type) {
        mPackageType = type;
    }

    public int getPackageType() {
        return mPackageType;
    }

    /**
     * Always starts polling, unlike the overload taking isGamePolling.
     */
    public void sendStartLog(Context context, String appId, int loginType, int sceneType, GameStatisticManager.StatisticCallBack callBack) {
        this.mContext = context;
        this.mAppId = appId;
        this.mSceneType = sceneType;
        lastReportTime = System.currentTimeMillis();
        Log.i(TAG, "start:" + lastReportTime);
        GameStatisticManager.statisticGameLog(context, appId, loginType, sceneType, mClientKey, mServiceKey, 0, mPackageType, callBack);
        startPolling();
    }

    public void sendStartLog(Context context, String appId, int loginType, int sceneType, boolean isGamePolling, GameStatisticManager.StatisticCallBack callBack) {
        this.mContext = context;
        this.mAppId = appId;
        this.mSceneType = sceneType;
        lastReportTime = System.currentTimeMillis();
        Log.i(TAG, "start: " + appId + "----report start timestamp: " + lastReportTime);
        GameStatisticManager.statisticGameLog(context, appId, loginType, sceneType, mClientKey, mServiceKey, 0, mPackageType, callBack);
        if (isGamePolling) {
            isPolling = true;
            startPolling();
        }
    }

    public void sendEndLog(Context context, String appId, int loginType, int sceneType) {
        Log.i(TAG, "stop: " + appId + "----report end duration: " + duration);
        endPolling();
        // Whole seconds since the start log, truncated by integer division before rounding; for
        // example, 25,700 ms gives 25, and lastReportTime is then reset to 0.
        duration = Math.round((System.currentTimeMillis() - lastReportTime) / 1000);
        GameStatisticManager.statisticGameLog(context, appId, loginType, sceneType, mClientKey, mServiceKey, duration, mPackageType, null);
        lastReportTime = 0;
    }
}
