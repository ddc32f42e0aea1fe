/*
 * Controls for a banner scene: listeners, size, auto update and container, plus reading or closing
 * the banner view. EmptySceneProxy implements it with empty bodies.
 */
package com.minovik.sdk.ad.banner;

import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.ad.SceneProxy;

public interface BannerSceneProxy extends SceneProxy {
    void addListener(BannerAdListener listener);

    void removeListener(BannerAdListener listener);

    void setListener(BannerAdListener listener);

    void closeAd();

    View getBannerAd();

    void setAdSize(AdSize value);

    void setAdSize(AdSize value, int dimension);

    void setAutoUpdate(boolean isAutoUpdate);

    void setContainerView(ViewGroup viewGroup);
}
