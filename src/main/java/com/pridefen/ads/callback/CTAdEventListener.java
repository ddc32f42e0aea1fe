/*
 * Declares the callbacks a native ad uses to report its lifecycle to the host: load success or
 * failure, interstitial load, clicks, landing-page entry, failure or dismissal, close and
 * destruction.
 */
package com.pridefen.ads.callback;

import android.support.annotation.Keep;

import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.vo.AdsNativeVO;

@Keep
public interface CTAdEventListener extends BaseAdListener{
    void onAdviewGotAdSucceed(CTNative ctNative);

    /**
     * The only callback that receives the parsed ad data object rather than the ad view itself.
     */
    void onAdsVoGotAdSucceed(AdsNativeVO vo);

    void onInterstitialLoadSucceed(CTNative ctNative);

    void onAdviewClosed(CTNative ctNative);

    void onAdviewGotAdFail(CTNative ctNative);

    void onAdviewIntoLandpage(CTNative ctNative);

    void onAdviewDestroyed(CTNative ctNative);

    void onStartLandingPageFail(CTNative ctNative);

    void onAdviewDismissedLandpage(CTNative ctNative);

    void onAdviewClicked(CTNative ctNative);
}
