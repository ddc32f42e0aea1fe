/*
 * Lifecycle callbacks for one ad, covering load success or failure and the show phase; show
 * failures also carry an ErrorType category.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal.callback;

import com.ironsource.mediationsdk.adunit.adapter.utility.ErrorType;

public interface AdapterLifecycleListener {

    void onAdReady();

    void onAdLoadFailed(int errorCode, String reason);

    void onAdOpened();

    void onAdClosed();

    void onAdShowFailed(ErrorType errorType, int errorCode, String reason);

    void onAdShown();

    void onAdClicked();
}
