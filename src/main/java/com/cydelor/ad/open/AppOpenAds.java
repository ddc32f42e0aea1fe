/*
 * Loads and shows an app-open ad for one slot by walking a priority-ordered list of ad entries.
 * loadAdImpl gets that list from AdSdk's in-memory config, or from the built-in asset config if
 * memory has none. loadAd then skips entries whose channel is not ready, whose switch is closed or
 * that are over their limit, and loads the first entry that passes. A single AppOpenAdGoogle is
 * created on first use and reused; its events are relayed to the caller's listener. show checks
 * the show-period config before delegating to it.
 */
package com.cydelor.ad.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

/***
 * Open专用广告类，使用Google广告
 */
public class AppOpenAds extends BaseAd {

    /**
     * Filled on the first successful lookup and never reloaded, so later config changes are not
     * picked up by this instance.
     */
    private AdItem.AdInfo[] mAdInfoList = null;

    private Context mContext;
    //广告ID
    private int mSlotId;

    private AppOpenAdBase mAppOpenAd;
    private AppOpenAdListener mAdListener;

    private AdItem.AdInfo mCurrentAdInfo;

    public AppOpenAds(Context context, int slotId) {
        // Only the application context is kept, so an Activity passed in is not retained.
        mContext = context.getApplicationContext();
        this.mSlotId = slotId;
    }

    private void loadAd(final int level) {
        // Returning past the end sends no callback. If every entry is skipped, the caller's
        // listener hears nothing.
        if(level >= mAdInfoList.length) {
            return;
        }
        DebugUtil.logV("%d AppOpenAdAds loadAd level %d", mSlotId, level);
        AdItem.AdInfo info = mAdInfoList[level];
        if(info == null) {
            loadAd(level + 1);
            return;
        }

        if (AdSdk.getInstance().hasChannelNoReady(info.channelId)) {
            DebugUtil.logV("%d AppOpenAd index： %d, channelId :  %d channel is not initial", mSlotId, level, info.channelId);
            loadAd(level + 1);
            return;
        }
        //各平台总开关检测
        if(SwitchManager.isClose(info.channelId, info.adTypeId)) {
            DebugUtil.logV("%d AppOpenAd index： %d, channelId :  %d switch is close", mSlotId, level, info.channelId);
            loadAd(level + 1);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mSlotId, info)) {
            DebugUtil.logV("%d AppOpenAdAds level %d exceed the limit,load next level ", mSlotId, level);
            loadAd(level + 1);
            return;
        }

        // The wrapper is built once, from the first entry that passes. Later calls reuse it even
        // if a different level carries another advertiseKey or cache value.
        if (mAppOpenAd == null) {
            DebugUtil.logV("%d AppOpenAdAdFactory.make: %s", mSlotId, info.toString());
            mAppOpenAd = new AppOpenAdGoogle(mContext, info.advertiseKey, info.cache);
            mAppOpenAd.setAdListener(new AppOpenAdListener() {
                @Override
                public void onAdClose() {
                    // level here is the value captured when the wrapper was created, not
                    // necessarily the level being loaded now.
                    DebugUtil.logV("%d AppOpenAd close %d", mSlotId, level);
                    if (mAdListener != null) {
                        mAdListener.onAdClose();
                    }
                }

                @Override
                public void onAdLoadFail() {
                    DebugUtil.logV("%d AppOpenAd loadAd fail %d", mSlotId, level);
                    if (mAdListener != null) {
                        // A load failure is only relayed; it does not move on to the next level.
                        // Fallback happens only through the checks above.
                        mAdListener.onAdLoadFail();
                    }
                }

                @Override
                public void onAdLoadSuccess() {
                    DebugUtil.logV("%d AppOpenAd loadAd success %d", mSlotId, level);
                    if (mAdListener != null) {
                        mAdListener.onAdLoadSuccess();
                    }
                }

                @Override
                public void onAdShow() {
                    DebugUtil.logV("%d AppOpenAd showing %d", mSlotId, level);
                    if (mAdListener != null) {
                        mAdListener.onAdShow();
                    }
                    if(null != AdSdk.getInstance().getmAdConfig()){
                        // Records this show so that the isShowAdByConfig check in show can enforce
                        // the period.
                        AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext,mSlotId);
                    }
                }
            });
        }

        // Set before the load finishes, so getAdInfo reports the attempted entry even if the load
        // later fails.
        mCurrentAdInfo = mAdInfoList[level];
        // If a fresh ad is already cached, the wrapper returns without loading and no load
        // callback fires.
        mAppOpenAd.load();
    }

    @Override
    public void destroy() {
        DebugUtil.logV("adID : %d AppOpenAd destroy ", mSlotId);
        if (mAppOpenAd != null) {
            mAppOpenAd.destroy();
            // Nulling the wrapper makes the next loadAd build a new one. mAdInfoList is kept.
            mAppOpenAd = null;
        }
        mAdListener = null;
    }

    @Override
    public SimpleAdInfo getAdInfo() {
        return mCurrentAdInfo == null ? null : mCurrentAdInfo.getSimpleInfo();
    }

    public boolean isLoaded() {
        return mAppOpenAd != null && mAppOpenAd.isLoaded();
    }

    @Override
    protected void loadAdImpl() {
        if (mSlotId < 0) {
            return;
        }
        // With no network, nothing is loaded and no callback is sent.
        if (!HttpUtil.isNetworkAvailable(mContext)) {
            return;
        }
        if (mAdInfoList == null) {
            mAdInfoList = AdSdk.getInstance().getAdInfo(mSlotId);
            //如果内存中拿不到，从内置配置拿
            if (mAdInfoList == null || mAdInfoList.length < 1) {
                mAdInfoList = AdSdk.getInstance().getAdInfoFromAssert(mSlotId);
            }

            if (mAdInfoList == null || mAdInfoList.length < 1) {
                return;
            }
        }
        // Every load starts again from the highest-priority entry.
        loadAd(0);

    }

    public void setAdListener(AppOpenAdListener l) {
        mAdListener = l;
    }

    public boolean show(Activity activity) {
        // If there is no config, the show-period check is skipped and only the loaded state
        // decides.
        if (null != AdSdk.getInstance().getmAdConfig() && !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mSlotId)) {
            Log.e("LanrovoAdSdk","slotId "+mSlotId+" showPeriod invalide");
            return false;
        }
        // Returns true once show is requested, even if the wrapper then declines because another
        // app-open ad is already showing.
        if (mAppOpenAd != null && mAppOpenAd.isLoaded()) {
            DebugUtil.logV("adID : %d AppOpenAd showing", mSlotId);
            mAppOpenAd.show(activity);
            return true;
        }
        return false;
    }
}
