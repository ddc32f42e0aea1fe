/*
 * Controls for a medium rectangle scene, shaped like the banner proxy without its size setters:
 * listeners, auto update, container, and the ad view to read or close.
 */
package com.minovik.sdk.ad.mrec;

import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.ad.SceneProxy;

public interface MrecSceneProxy extends SceneProxy {
    void addListener(MrecAdListener listener);

    void removeListener(MrecAdListener listener);

    void setListener(MrecAdListener listener);

    void closeAd();

    View getMrecAd();

    void setAutoUpdate(boolean isAutoUpdate);

    void setContainerView(ViewGroup viewGroup);
}
