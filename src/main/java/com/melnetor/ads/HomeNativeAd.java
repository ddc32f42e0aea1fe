/*
 * Singleton native ad controller for home placement 270, backed by a NativeAdPool for that single
 * placement and using the max native template layout.
 */
package com.melnetor.ads;

import com.melnetor.AppAdManager;
import com.melnetor.common.R;
import com.minovik.sdk.ad.nativead.NativeAd;
import com.cydelor.common.utils.LogUtil;

public final class HomeNativeAd extends NativeAdController {

    public static final HomeNativeAd INSTANCE = new HomeNativeAd();
    private static final String PLACEMENT_ID = "270";
    private static final String TAG = "HomeNativeAd";

    private static final NativeAdPool placements;

    @Override
    public NativeAdPool getAdProvider() {
        return placements;
    }
    public String currentListener() {
        return TAG;
    }

    /**
     * Returns false without binding unless the ad SDK is initialized and AppAdManager reports the
     * home native as loaded; only then are the listeners bound and true returned.
     */
    public final boolean loadIfReady() {

        if (!AppAdManager.INSTANCE.isSdkInitialized()) {
            LogUtil.logD(currentListener(), "to Load, but sdk has not initial! ");
            return false;
        } else if (!AppAdManager.INSTANCE.isHomeNativeLoaded()) {
            LogUtil.logD(currentListener(), "to Load, but 5s delay not finished! ");
            return false;
        }

        bindListeners();
        return true;
    }

    private HomeNativeAd() {
    }

    static {
        // Runs after INSTANCE is built, because static initializers run in text order, so
        // placements is still null while the constructor runs.
        placements = new NativeAdPool(new String[]{PLACEMENT_ID});
        NativeAd.setMaxNativeLayout(PLACEMENT_ID, R.layout.native_ad_list_item_template_max);
    }
}
