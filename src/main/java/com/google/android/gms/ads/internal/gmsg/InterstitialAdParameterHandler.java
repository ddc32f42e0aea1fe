/*
 * Callback setting an interstitial's blur amount and transparent background.
 */
package com.google.android.gms.ads.internal.gmsg;

public interface InterstitialAdParameterHandler {
    void setBlur(boolean z, float f);

    void setTransparentBackground(boolean z);
}
