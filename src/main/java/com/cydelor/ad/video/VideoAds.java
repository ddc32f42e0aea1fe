/*
 * Loads one video ad slot by walking an ordered list of network configurations (levels) for mAdId,
 * then shows, pauses and destroys whichever unit filled. loadAdImpl resolves the levels once, then
 * takes one of two paths. It either runs a serial waterfall through loadAd, where each failure
 * moves to the next level, or, when a positive wait time is set and the first two levels are sync,
 * it loads all leading sync levels at once through loadAdSync. In the parallel mode, a lower level
 * that fills first waits up to mWaitTime milliseconds for level 0, and if every sync level fails
 * or the wait ends with nothing loaded, the serial waterfall resumes at the first non-sync level.
 * Per-level request, show and click data gather in eventCollectorMap and go to AdSdk.onEvent on
 * destroy, while unit callbacks are forwarded to the single listener from setListener.
 */
package com.cydelor.ad.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoAds extends BaseAd {
    /**
     * Ordered level configs, where the index is the priority and 0 comes first; null until the
     * first loadAdImpl and kept for later loads, with null entries skipped.
     */
    private AdItem.AdInfo[] mAdInfos = null;

    private Context mContext;
    private int mAdId;
    /**
     * Units created lazily per level, with the same length and indexes as mAdInfos; a slot stays
     * null until its level is tried.
     */
    private VideoAdUnit[] mAds = null;
    /**
     * Config of the level last started or filled, read by getAdInfo.
     */
    private AdItem.AdInfo mCurrentAdInfo;
    private VideoAdListener mListener;
    /**
     * Unit that show, onPause and onResume act on; the serial path sets it when a request starts,
     * before it fills, so a non-null value does not mean ready.
     */
    private VideoAdUnit mLoadedAd = null;

    /**
     * Set by destroy; the serial listener checks it so late results do not start further loads.
     */
    private boolean isDestroy = false;
    private boolean mIsLoaded = false;    //是否加载了广告


    /**
     * Number of leading sync levels loaded in parallel, which is also the level where the serial
     * waterfall resumes after them.
     */
    private int mSyncCount = 0;
    /**
     * Milliseconds the parallel mode waits for level 0 once a lower level has filled; zero or less
     * selects the serial mode.
     */
    private int mWaitTime = 0;
    private boolean mIsTimerRunning = false;
    /**
     * Per-level report maps keyed by level index, filled by saveCollectorEvent and sent in
     * destroy.
     */
    protected Map<Integer, Map<String, String>> eventCollectorMap = new HashMap<>();

    public VideoAds(Context context, int adId){
        mContext = context;
        mAdId = adId;
    }


    /**
     * Runs after a sync level fails and returns unless nothing has loaded and each of the first
     * mSyncCount units is marked failed. Example: with mSyncCount 2 and levels 0 and 1 both
     * failed, it calls loadAd(2).
     */
    private void checkAllFail() {
        if (mIsLoaded) {
            return;
        }
        for (int i = 0; i < mSyncCount; i++) {
            if (mAds[i] != null && !mAds[i].isFailed) {
                return;
            }
        }

        DebugUtil.logV("%d Video ads sync load over, load next level ", mAdId);
        loadAd(mSyncCount);
    }


    /**
     * Takes the lowest loaded sync level, so level 0 wins over level 1 when both have filled; does
     * nothing if none has loaded yet.
     */
    private void checkForShow() {
        if (mIsLoaded) {
            return;
        }
        DebugUtil.logV("%d  Video check all sync load", mAdId);
        for (int i = 0; i < mSyncCount; i++) {
            if (mAds[i] != null && mAds[i].isLoaded()) {
                syncLoaded(i);
                break;
            }
        }
    }

    /**
     * One serial waterfall step. On any skip reason (missing config, channel not ready, switch
     * closed, frequency limit, no unit from the factory) or on a failed load, it recurses to index
     * + 1. Past the last level it reports "No fill.".
     */
    private void loadAd(int index) {
        if (index >= mAdInfos.length) {
            if (mListener != null) {
                mListener.onVideoAdFailedToLoad("No fill.");
            }
            return;
        }
        DebugUtil.logV("%d VideoAds loadAd level %d", mAdId, index);
        if (mAdInfos[index] == null) {
            loadAd(index + 1);
            return;
        }

        if (AdSdk.getInstance().hasChannelNoReady(mAdInfos[index].channelId)) {
            DebugUtil.logV("%d VideoAds index： %d, channelId :  %d channel is not initial", mAdId, index, mAdInfos[index].channelId);
            loadAd(index + 1);
            return;
        }

        if (SwitchManager.isClose(mAdInfos[index].channelId, mAdInfos[index].adTypeId)) {
            DebugUtil.logV("%d Video index： %d, channelId :  %d switch is close", mAdId, index, mAdInfos[index].channelId);
            loadAd(index + 1);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[index])) {
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level ", mAdId, index);
            loadAd(index + 1);
            return;
        }

        // Reuses a unit that an earlier attempt built for this level; only a null slot is built.
        if (mAds[index] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s", mAdId, mAdInfos[index].toString());
            mAds[index] = VideoAdFactory.make(mContext, mAdInfos[index]);
        }

        if (mAds[index] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s", mAdId, index, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            try {
                loadAd(index + 1);
            } catch (Throwable ex) {
                throw ex;
            }
            return;
        }
        // A new wrapper listener for each attempt, capturing index so each callback knows its
        // level.
        mAds[index].setListener(new VideoAdListener() {

            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(index, "request", "filled");
                if (isDestroy) {
                    return;
                }
                onInterstitialBaseLoaded(index);
            }

            @Override
            public void onVideoAdFailedToLoad(String error) {
                saveCollectorEvent(index, "request", "no_fill");
                if (isDestroy) {
                    return;
                }
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, index, error);
                loadAd(index + 1);
            }


            // Tears down the shown unit and empties its slot so the next load builds a fresh one
            // from the factory; ignored when nothing is set or after destroy.
            @Override
            public void onVideoAdClosed() {
                if(isDestroy || mLoadedAd==null){
                    return;
                }
                mLoadedAd.destroy();
                mLoadedAd = null;
                mAds[index] = null;

                DebugUtil.logV("%d Video ad onVideoAdClosed", mAdId);

                if (mListener != null) {
                    mListener.onVideoAdClosed();
                }
            }

            @Override
            public void onVideoAdClicked() {
                if (mListener != null) {
                    mListener.onVideoAdClicked();
                }
            }

            @Override
            public void onVideoAdFailedToShow(String error) {
                if(mListener != null){
                    mListener.onVideoAdFailedToShow(error);
                }
            }

            @Override
            public void onPreLoadError(AdError error) {
                DebugUtil.logV("%d Video PreLoadError index: %d", mAdId, index);
                if (mListener != null) {
                    mListener.onPreLoadError(error);
                }
            }

            @Override
            public void onRewarded(boolean isReward) {
                DebugUtil.logV("%d Video onRewarded:%s", mAdId, isReward);
                if(mListener != null){
                    mListener.onRewarded(isReward);
                }
            }
        });

        // Recorded before the result arrives, so getAdInfo and show already see this level while
        // the request is pending.
        mCurrentAdInfo = mAdInfos[index];
        mLoadedAd = mAds[index];
        mAds[index].load();
    }

    /**
     * Starts one level of the parallel group without waiting for it. A null config, a channel that
     * is not ready, a closed switch, a frequency limit or a factory failure just returns.
     */
    private void loadAdSync(int index) {
        if (index >= mAdInfos.length) {
            if (mListener != null) {
                mListener.onVideoAdFailedToLoad("No fill.");
            }
            return;
        }

        DebugUtil.logV("%d VideoAds loadAd level %d ,sync load", mAdId, index);
        if (mAdInfos[index] == null) {
            return;
        }

        if (AdSdk.getInstance().hasChannelNoReady(mAdInfos[index].channelId)) {
            DebugUtil.logV("%d VideoAds index： %d, channelId :  %d channel is not initial", mAdId, index, mAdInfos[index].channelId);
            return;
        }

        if (SwitchManager.isClose(mAdInfos[index].channelId,mAdInfos[index].adTypeId)) {
            DebugUtil.logV("%d VideoAds index： %d, channelId :  %d switch is close", mAdId, index, mAdInfos[index].channelId);
            return;
        }


        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[index])) {
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level ", mAdId, index);
            return;
        }

        if (mAds[index] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s", mAdId, mAdInfos[index].toString());
            mAds[index] = VideoAdFactory.make(mContext, mAdInfos[index]);
        }

        if (mAds[index] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s", mAdId, index, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            return;
        }

        mAds[index].setListener(new VideoAdListener() {

            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(index, "request", "filled");
                DebugUtil.logV("%d Video index : %d, sync load success", mAdId, index);
                // A lower level that fills while level 0 is still pending starts the wait, and
                // level 0 itself, or any level once level 0 has failed, is taken at once. Example:
                // level 1 fills first with waitTime 3000, so level 0 gets three more seconds.
                if(index != 0 && mAds[0] != null && !mAds[0].isFailed){
                    startTimer();
                }else{
                    syncLoaded(index);
                }
            }

            @Override
            public void onVideoAdFailedToLoad(String error) {
                saveCollectorEvent(index, "request", "no_fill");
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, index, error);
                if (isDestroy) {
                    return;
                }

                // The flag checkAllFail reads.
                mAds[index].isFailed = true;
                // If level 0 fails during the wait, nothing better can come, so the best loaded
                // level is taken now; otherwise check whether the whole group failed.
                if(index == 0 && mIsTimerRunning){
                    checkForShow();
                }else{
                    checkAllFail();
                }
            }

            // Only forwarded: unlike the serial path, the unit is neither destroyed nor cleared
            // here.
            @Override
            public void onVideoAdClosed() {
                if(mListener != null){
                    mListener.onVideoAdClosed();
                }
            }

            @Override
            public void onVideoAdClicked() {
                if (mListener != null) {
                    mListener.onVideoAdClicked();
                }
            }

            @Override
            public void onVideoAdFailedToShow(String error) {
                if(mListener != null){
                    mListener.onVideoAdFailedToShow(error);
                }
            }

            @Override
            public void onPreLoadError(AdError error) {
                DebugUtil.logV("%d Video PreLoadError index: %d", mAdId, index);
                if (mListener != null) {
                    mListener.onPreLoadError(error);
                }
            }

            @Override
            public void onRewarded(boolean isReward) {
                if(mListener != null){
                    mListener.onRewarded(isReward);
                }
            }
        });

        mAds[index].load();
        // Written after load() starts; a filled or no_fill result that arrives later replaces it
        // under the same key.
        saveCollectorEvent(index, "request", "no_response");
    }

    /**
     * Success path shared by both modes. It makes level index the current and loaded unit and sets
     * mIsLoaded, which stops checkAllFail, checkForShow, syncLoaded and the timer from acting
     * again. Then it tells the caller.
     */
    private void onInterstitialBaseLoaded(int index){
        saveCollectorEvent(index, "request", "filled");
        if (isDestroy) {
            return;
        }
        DebugUtil.logV("adID : %d Video index : %d ,loaded done !!! ", mAdId, index);
        VideoAdUnit loadedAd = mAds[index];
        mCurrentAdInfo = mAdInfos[index];
        mIsLoaded = true;
        mLoadedAd = loadedAd;

        if (mListener != null) {
            mListener.onVideoAdLoaded();
        }
    }

    /**
     * Creates the level's map on first use with apiVersion, country from the default locale and
     * slot id, then stores value under eventName, replacing any earlier value.
     */
    private void saveCollectorEvent(int adIndex, String eventName, String value) {
        if (eventCollectorMap.get(adIndex) == null) {
            Map<String, String> map = new HashMap<>();
            map.put("apiVersion", "v1_3");
            map.put("country", Locale.getDefault().getCountry());
            map.put("slotId", "" + mAdId);
            eventCollectorMap.put(adIndex, map);
        }

        // click and show are counters; other events store the given value
        if ("click".equals(eventName)) {
            // Example: with no stored click the value becomes "1", and a stored "1" becomes "2";
            // the stored value must parse as an integer.
            value = "" + (eventCollectorMap.get(adIndex).containsKey("click") ? 1 + Integer.parseInt(eventCollectorMap.get(adIndex).get("click")) : 1);
        } else if ("show".equals(eventName)) {
            value = "" + (eventCollectorMap.get(adIndex).containsKey("show") ? 1 + Integer.parseInt(eventCollectorMap.get(adIndex).get("show")) : 1);
        }
        eventCollectorMap.get(adIndex).put(eventName, value);
    }
    /**
     * Posts one delayed check on the main looper, guarded by mIsTimerRunning. After mWaitTime ms,
     * the lowest loaded sync level is taken; if none has loaded, the serial waterfall starts at
     * level mSyncCount.
     */
    private void startTimer(){
        if (mIsLoaded || mIsTimerRunning)
            return;
        mIsTimerRunning = true;
        DebugUtil.logV("%d Video  start timer ,wait %d", mAdId, mWaitTime);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtil.logV("timer is done");
                if (isDestroy) {
                    return;
                }
                checkForShow();
                if (!mIsLoaded) {
                    loadAd(mSyncCount);
                }

            }
        }, mWaitTime);
    }

    /**
     * Ignores a second success once a level has already been taken.
     */
    private void syncLoaded(int index){
        if (mIsLoaded) {
            return;
        }
        mLoadedAd = mAds[index];
        onInterstitialBaseLoaded(index);
    }

    /**
     * Sends each created unit's collected events under that unit's placement id, then frees every
     * unit through the factory and empties its slot.
     */
    @Override
    public void destroy(){
        DebugUtil.logV("adID : %d Video destroy ", mAdId);
        if(mAds != null){
            for(int i = 0; i < mAds.length; i++){
                VideoAdUnit ad = mAds[i];
                if(ad != null && eventCollectorMap.get(i) != null && mContext != null){
                    AdSdk.onEvent(mContext, ad.mPlacementId, eventCollectorMap.get(i));
                }
                VideoAdFactory.destroy(ad);
                mAds[i] = null;
            }
        }
        mLoadedAd = null;
        isDestroy = true;
    }

    /**
     * Null until some level has been started.
     */
    @Override
    public SimpleAdInfo getAdInfo(){
        if(mCurrentAdInfo == null){
            return null;
        }
        return mCurrentAdInfo.getSimpleInfo();
    }

    public VideoAdUnit getLoadedAd(){
        return mLoadedAd;
    }

    /**
     * Asks the unit itself, since mLoadedAd may point to a request still in flight.
     */
    public boolean isLoaded(){
        if(mLoadedAd == null){
            return false;
        }
        return mLoadedAd.isLoaded();
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    /**
     * A negative ad id loads nothing and reports nothing.
     */
    @Override
    protected void loadAdImpl() {
        if (mAdId < 0) {
            return;
        }

        // If a unit already holds an ad, onVideoAdLoaded is fired on that unit's mAdListener
        // instead of making a new request.
        if (mLoadedAd != null && mLoadedAd.isLoaded()) {
            mLoadedAd.mAdListener.onVideoAdLoaded();
            DebugUtil.logV("adID : %d Video ,loaded done !!! ",mAdId);
            return;
        }

        // Without a network the load stops with ON_NETWORK_WRONG through onPreLoadError, not
        // through onVideoAdFailedToLoad.
        if (!HttpUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onPreLoadError(AdError.ON_NETWORK_WRONG);
            }
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }

        // Config is looked up once, and later calls reuse mAdInfos and the existing units. Server
        // config comes first, with the asset copy used when it is null or empty, and the wait time
        // comes from whichever item was used.
        if (mAdInfos == null){
            mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);
            if (mAdInfos == null || mAdInfos.length < 1) {
                mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
                if(AdSdk.getInstance().getADItemFromAssert(mAdId)!=null){
                    mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
                }
            }else{
                mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
            }

            if (mAdInfos == null || mAdInfos.length < 1) {
                if (mListener != null) {
                    mListener.onVideoAdFailedToLoad("Ad Config error.");
                }
                return;
            }

            mAds = new VideoAdUnit[mAdInfos.length];
        }
        // Example: waitTime 3000 with levels sync, sync, async loads levels 0 and 1 together and
        // sets mSyncCount to 2, while waitTime 0 starts the serial waterfall at level 0.
        if (mWaitTime <= 0 || mAdInfos.length <= 1 || mAdInfos[0] == null || !mAdInfos[0].isSync() || mAdInfos[1] == null || !mAdInfos[1].isSync()) {
            loadAd(0);
        } else {
            mSyncCount = 0;
            mIsLoaded = false;
            mIsTimerRunning = false;
            // Only the leading run of sync levels joins, and the first non-sync level ends the
            // group.
            for(int i = 0; i < mAdInfos.length; i++){
                if(mAdInfos[i] == null || !mAdInfos[i].isSync()){
                    break;
                }
                mSyncCount++;
                loadAdSync(i);
            }
            checkAllFail();
        }
    }
    /**
     * Forwarded to the current unit only; other units in mAds are not paused.
     */
    public void onPause(){
        DebugUtil.logV("adID : %d Video onPause ", mAdId);
        if(mLoadedAd != null){
            mLoadedAd.onPause();
        }
    }

    public void onResume(){
        if(mLoadedAd != null){
            mLoadedAd.onResume();
        }
    }

    public void setListener(VideoAdListener listener){
        mListener = listener;
    }

    /**
     * Returns false when no unit is set or the configured show period forbids a show. The period
     * is saved only after show is called, and true means a show was requested, not that the ad
     * appeared.
     */
    public boolean show(Activity activity){
        if(mLoadedAd == null){
            return false;
        }

        if(AdSdk.getInstance().getmAdConfig()!=null&&
                !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext,mAdId)){
            if(mListener != null){
                mListener.onPreLoadError(AdError.ON_SHOW_PERIOD_WRONG);
            }

            DebugUtil.logV("on show period error");
            return false;
        }
        mLoadedAd.show(activity);
        if(AdSdk.getInstance().getmAdConfig()!=null) {
            AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
        }
        DebugUtil.logV("%d Video saveShowPeriod",mAdId);
        return true;
    }

}
