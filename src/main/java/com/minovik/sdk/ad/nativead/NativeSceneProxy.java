/*
 * Controls for a native scene: listeners, the loaded ad's info and binding it to a NativeAdView,
 * plus layout options such as icon visibility, choices placement, container, maximum layout and
 * media size.
 */
package com.minovik.sdk.ad.nativead;

import android.view.ViewGroup;

import com.minovik.sdk.ad.SceneProxy;

public interface NativeSceneProxy extends SceneProxy {
    void addListener(NativeAdListener listener);

    void removeListener(NativeAdListener listener);

    void setListener(NativeAdListener listener);

    NativeAdInfo getNativeAd();

    void registerNativeAdView(NativeAdView nativeAdView, NativeAdInfo nativeAdInfo);

    void setAdIconVisible(boolean visible);

    void setChoicePlacement(ChoicesPlacement placement);

    void setContainerView(ViewGroup container);

    void setMaxNativeLayout(int maxNativeLayout);

    void setMediaSize(int width, int height);
}
