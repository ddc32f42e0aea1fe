/*
 * Ad lifecycle contract: set a listener, load by type, show by package name, destroy, toggle auto
 * refresh.
 */
package com.fentalix.sdk;

/**
 *
 * 广告回调接口
 */
public interface AdCallbackListener {

    void setAdListener(InterstitialAdListener listener);

    void loadAd(ADType type);

    void onAdLoaded();

    void showAd(String packageName);

    void destroy();

    void setAutoRefresh(boolean autoRefresh);

}
