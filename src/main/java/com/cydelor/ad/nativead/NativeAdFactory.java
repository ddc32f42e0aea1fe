/*
 * Makes the native ad of one ad source from its config entry by channel; a channel this app has
 * no network for gives null, which the loader counts as an unknown source.
 */
package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;

public class NativeAdFactory {

    public static NativeAdBase make(Context context, AdItem.AdInfo adInfo, int slotId) {
        switch (adInfo.channelId) {
            case AdConfig.AD_CHANNEL_ADMOB:
                return new GoogleNativeAd(context, adInfo);
            default:
                return null;
        }
    }

    public static void destroy(NativeAdBase ad) {
        if (ad != null) {
            ad.destroy();
        }
    }
}
