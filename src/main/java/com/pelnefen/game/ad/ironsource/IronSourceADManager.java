/*
 * Starts the ironSource SDK for the app's ad config and forwards activity resume and pause to it.
 * onInit records this object as the shared instance. It then starts an AsyncTask that fetches the
 * advertiser ID off the main thread. When the ID returns, initIronSource sets the SDK user ID and
 * initializes the SDK for the ad units whose position ids are configured. getInstance returns this
 * object only after onInit has run, and mContext must be an Activity for the init calls to work.
 */
package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.ironsource.mediationsdk.IronSource;
import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

@Keep
public class IronSourceADManager extends BaseADManager {

    private static final String TAG = IronSourceADManager.class.getSimpleName();
    private final String FALLBACK_USER_ID = "userId";
    /**
     * Set in onInit, so getInstance returns null until a manager has been initialized, and the
     * most recently initialized manager replaces any earlier one.
     */
    static IronSourceADManager instance;

    public IronSourceADManager(Context context, AdConfig config) {
        super(context, config);
    }

    public static IronSourceADManager getInstance() {
        return instance;
    }

    @Override
    protected void onInit() {
        Log.i(TAG, "onInit");
        instance = this;
        try {
            // Only the task starts here; SDK init runs later on the main thread, so the network
            // tracking call below runs before init has finished.
            startIronSourceInitTask();
            // The Activity cast throws if mContext is not an Activity, and that exception is
            // printed and swallowed by the catch below.
            IronSource.shouldTrackNetworkState((Activity) mContext, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (mContext instanceof Activity) {
            IronSource.onResume((Activity) mContext);
        }
    }

    @Override
    public void onPause() {
        if (mContext instanceof Activity) {
            IronSource.onPause((Activity) mContext);
        }
    }

    private void startIronSourceInitTask() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                return fetchAdvertiserId(voids);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                onAdvertiserIdReady(advertiserId);
            }

            protected String fetchAdvertiserId(Void... params) {
                return IronSource.getAdvertiserId(mContext);
            }

            protected void onAdvertiserIdReady(String advertiserId) {
                // A null or empty advertiser ID falls back to the fixed placeholder, so every such
                // device reports that same user ID.
                String userId = TextUtils.isEmpty(advertiserId) ? FALLBACK_USER_ID : advertiserId;
                initIronSource(mAdConfig.app_id, userId);
            }
        }.execute();

    }

    private void initIronSource(String applicationKey, String userId) {
        // Be sure to set the user ID
        IronSource.setUserId(userId);

        //Init the ironSource SDK
        if (!TextUtils.isEmpty(mAdConfig.banner_pos_id) && !TextUtils.isEmpty(mAdConfig.video_pos_id)) {
            // Taken when both banner and video position ids are non-empty; if neither is set, no
            // branch runs and no init call is made.
            IronSource.init((Activity) mContext, applicationKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.REWARDED_VIDEO);
        } else if (!TextUtils.isEmpty(mAdConfig.banner_pos_id)) {
            IronSource.init((Activity) mContext, applicationKey, IronSource.AD_UNIT.BANNER);
        } else if (!TextUtils.isEmpty(mAdConfig.video_pos_id)) {
            IronSource.init((Activity) mContext, applicationKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        mInitialed = true;
        // preloadVideo only writes a log line, so this call does not touch the SDK.
        preloadVideo(mAdConfig.video_pos_id);
    }

    public void preloadVideo(String posId) {

        Log.d(TAG, "preloadVideo");

    }

}
