/*
 * Declares the two outcomes of a video ad load: the loaded video object, or an error describing
 * the failure.
 */
package com.pridefen.ads.callback;

import android.support.annotation.Keep;

import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.CTVideo;

@Keep
public interface VideoAdLoadListener extends BaseAdListener {
    void onVideoAdLoaded(CTVideo ctVideo);

    void onVideoAdLoadFailed(CTError ctError);
}
