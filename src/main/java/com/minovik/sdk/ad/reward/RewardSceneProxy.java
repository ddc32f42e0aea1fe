/*
 * Controls for a rewarded scene: listeners, and canShow to check before calling showAd, which
 * takes no container.
 */
package com.minovik.sdk.ad.reward;

import com.minovik.sdk.ad.SceneProxy;

public interface RewardSceneProxy extends SceneProxy {
    void addListener(RewardAdListener listener);

    void removeListener(RewardAdListener listener);

    void setListener(RewardAdListener listener);

    boolean canShow();

    void showAd();
}
