/*
 * Implements every ad event callback with an empty body. Hosts can subclass it and override only
 * the events they need, or pass an instance where all events should be ignored.
 */
package com.pridefen.ads.callback;

import android.support.annotation.Keep;

import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.vo.AdsNativeVO;

@Keep
public class EmptyCTAdEventListener implements CTAdEventListener {
    @Override
    public void onAdviewGotAdSucceed(CTNative ctNative) {

    }

    /**
     * Like every method here, this does nothing unless a subclass overrides it.
     */
    @Override
    public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {

    }

    @Override
    public void onInterstitialLoadSucceed(CTNative ctNative) {

    }

    @Override
    public void onAdviewGotAdFail(CTNative ctNative) {

    }

    @Override
    public void onAdviewIntoLandpage(CTNative ctNative) {

    }

    @Override
    public void onStartLandingPageFail(CTNative ctNative) {

    }

    @Override
    public void onAdviewDismissedLandpage(CTNative ctNative) {

    }

    @Override
    public void onAdviewClicked(CTNative ctNative) {

    }

    @Override
    public void onAdviewClosed(CTNative ctNative) {

    }

    @Override
    public void onAdviewDestroyed(CTNative ctNative) {

    }
}
