/*
 * Extends the no-op listener with one more empty callback, which receives a list of loaded
 * advanced native ads.
 */
package com.pridefen.ads.callback;

import android.support.annotation.Keep;

import com.pridefen.ads.core.CTAdvanceNative;

import java.util.List;

@Keep
public class MultiAdsEventListener extends EmptyCTAdEventListener{
    public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> list) { }
}
