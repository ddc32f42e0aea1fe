/*
 * A banner view for one slot, made in code or from a layout (then given its slot by setAdId). It
 * walks the slot's ad sources in priority order, skipping a source whose channel isn't ready,
 * whose switch is closed or that is over its show limit, and shows the first banner that fills;
 * when none does, the listener gets onAdFailed.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdEvent;
import com.cydelor.ad.AdInfo;
import com.cydelor.ad.SlotAdListener;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.HttpUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class AdView extends FrameLayout implements Ad {
    private int mAdId;
    /**
     * Stays BANNER for a view inflated from a layout, since that constructor never sets a size.
     */
    private BannerSize mAdSize = BannerSize.BANNER;
    private SlotAdListener mAdListener;
    /**
     * Resolved again on every load, so a change to the config reaches the next load.
     */
    private AdItem.AdInfo[] mAdInfos;
    private com.google.android.gms.ads.AdView mBanner;
    private boolean mDestroyed;

    public AdView(Context context, int adId, BannerSize adSize) {
        super(context);
        mAdId = adId;
        mAdSize = adSize;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(int adId) {
        mAdId = adId;
    }

    public void setAdSize(BannerSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(SlotAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        // The flag is reset so that a view which was destroyed and then reloaded can load again.
        // whenReady can run loadAdImpl later or not at all (VIP).
        mDestroyed = false;
        BaseAd.whenReady(this::loadAdImpl);
    }

    private void loadAdImpl() {
        // Checked again because whenReady may run this task after destroy was called.
        if (mDestroyed) {
            return;
        }
        if (!HttpUtil.isNetworkAvailable(getContext())) {
            fail(AdError.ON_NETWORK_WRONG);
            return;
        }
        mAdInfos = BaseAd.levelsOf(mAdId);
        if (mAdInfos == null || mAdInfos.length < 1) {
            fail(AdError.CONFIG_ERROR);
            return;
        }
        loadLevel(0);
    }

    /**
     * Walks the sources recursively. For example, with sources [A, B, C], where A is not loadable
     * and B does not fill, level 0 skips to 1, B's failure calls loadLevel(2), and C is shown. If
     * C also fails, loadLevel(3) reports NO_FILL.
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
        if (!BaseAd.isLoadable(getContext(), mAdId, info)) {
            loadLevel(level + 1);
            return;
        }
        // Only one AdMob banner exists at a time: the previous one is destroyed before the new one
        // replaces it.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        removeAllViews();
        mBanner = new com.google.android.gms.ads.AdView(getContext());
        mBanner.setAdSize(new AdSize(mAdSize.width, mAdSize.height));
        mBanner.setAdUnitId(info.advertiseKey);
        // Fixed per level, so the callbacks report the source that actually served the banner.
        final AdInfo adInfo = new AdInfo(mAdId, info.getSimpleInfo());
        mBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(adInfo);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failed banner is removed and destroyed first, so the next level starts from
                // an empty frame.
                removeView(mBanner);
                mBanner.destroy();
                mBanner = null;
                loadLevel(level + 1);
            }

            @Override
            public void onAdImpression() {
                // A show is recorded on impression, not on load, for this slot and source.
                CommonUtil.saveAdShowInfo(getContext(), mAdId, info);
                if (mAdListener != null) {
                    mAdListener.onAdShown(adInfo);
                }
            }

            @Override
            public void onAdClicked() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(adInfo);
                }
            }
        });
        // Attached before loadAd, so the banner loads while it is already in the view tree.
        addView(mBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBanner.loadAd(new AdRequest.Builder().build());
    }

    private void fail(AdError error) {
        // Without a listener, a failure goes unreported.
        if (mAdListener != null) {
            mAdListener.onAdFailed(new AdEvent(mAdId, error));
        }
    }

    @Override
    public void destroy() {
        // Any pending whenReady task and any later loadLevel call see this flag and stop.
        mDestroyed = true;
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        removeAllViews();
    }
}
