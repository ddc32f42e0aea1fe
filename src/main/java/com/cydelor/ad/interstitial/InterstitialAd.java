/*
 * Loads one interstitial for a slot by walking the slot's ad sources in priority order, skipping
 * a source whose channel isn't ready, whose switch is closed or that is over its show limit, and
 * keeping the first that fills; when none does, the listener gets onAdFailed. show displays the
 * loaded ad unless the slot's show period has not passed, and starts that period.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd extends BaseAd {
    private final Context mContext;
    private final int mAdId;
    private InterstitialAdListener mAdListener;
    private AdItem.AdInfo[] mAdInfos;
    /**
     * Set before the request fills, so getAdInfo names the source being tried even before it
     * loads.
     */
    private AdItem.AdInfo mCurrentAdInfo;
    private com.google.android.gms.ads.InterstitialAd mGoogleAd;
    /**
     * Checked on every step, so a callback or deferred load that arrives after destroy goes no
     * further.
     */
    private boolean mDestroyed;

    public InterstitialAd(Context context, int adId) {
        mContext = context;
        mAdId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoaded() {
        // False before a load, while a request is pending, and after destroy, which nulls
        // mGoogleAd.
        return mGoogleAd != null && mGoogleAd.isLoaded();
    }

    @Override
    protected void loadAdImpl() {
        // whenReady may run this after destroy, so the flag is checked first.
        if (mDestroyed) {
            return;
        }
        if (!HttpUtil.isNetworkAvailable(mContext)) {
            fail(AdError.ON_NETWORK_WRONG);
            return;
        }
        // The live config's sources come first; when it has none for this slot, levelsOf falls
        // back to the bundled config.
        mAdInfos = levelsOf(mAdId);
        if (mAdInfos == null || mAdInfos.length < 1) {
            fail(AdError.CONFIG_ERROR);
            return;
        }
        loadLevel(0);
    }

    /**
     * Tries one source at a time. A source that isLoadable rejects, or one whose request fails,
     * moves on to the next index, and running past the end reports NO_FILL. For example, with
     * three sources where the first two fail, loadLevel(3) ends the walk.
     */
    private void loadLevel(int level) {
        if (mDestroyed) {
            return;
        }
        if (level >= mAdInfos.length) {
            fail(AdError.NO_FILL);
            return;
        }
        AdItem.AdInfo info = mAdInfos[level];
        if (!BaseAd.isLoadable(mContext, mAdId, info)) {
            DebugUtil.logV("%d InterstitialAd skips level %d", mAdId, level);
            loadLevel(level + 1);
            return;
        }
        // The current source and ad are replaced for each level tried, so after a fill they
        // describe the source that loaded.
        mCurrentAdInfo = info;
        mGoogleAd = new com.google.android.gms.ads.InterstitialAd(mContext);
        mGoogleAd.setAdUnitId(info.advertiseKey);
        mGoogleAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DebugUtil.logV("%d InterstitialAd level %d failed: %d", mAdId, level, errorCode);
                loadLevel(level + 1);
            }

            @Override
            public void onAdOpened() {
                // A show is recorded when the ad opens. onAdImpression only notifies the listener.
                CommonUtil.saveAdShowInfo(mContext, mAdId, info);
                if (mAdListener != null) {
                    mAdListener.onAdShown();
                }
            }

            @Override
            public void onAdImpression() {
                if (mAdListener != null) {
                    mAdListener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
        mGoogleAd.loadAd(new AdRequest.Builder().build());
    }

    private void fail(AdError error) {
        if (mAdListener != null) {
            // The listener gets the error's string form, not the AdError itself.
            mAdListener.onAdFailed(error.toString());
        }
    }

    /**
     * @throws IllegalStateException when called off the main thread
     */
    public void show() {
        // Nothing is shown before a fill; the call simply returns.
        if (!isLoaded()) {
            return;
        }
        AdConfig config = AdSdk.getInstance().getmAdConfig();
        // With no config, the period check is skipped and the ad is shown.
        if (config != null) {
            if (!config.isShowAdByConfig(mContext, mAdId)) {
                DebugUtil.logV("%d InterstitialAd show period not passed", mAdId);
                return;
            }
            // The period starts before the ad is shown, so a second call right after this one is
            // refused by isShowAdByConfig.
            config.saveShowPeriod(mContext, mAdId);
        }
        mGoogleAd.show();
    }

    @Override
    public SimpleAdInfo getAdInfo() {
        return mCurrentAdInfo == null ? null : mCurrentAdInfo.getSimpleInfo();
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        // The listener is dropped so that late callbacks of the old ad reach no one, and the null
        // ad makes isLoaded false.
        mAdListener = null;
        mGoogleAd = null;
    }
}
