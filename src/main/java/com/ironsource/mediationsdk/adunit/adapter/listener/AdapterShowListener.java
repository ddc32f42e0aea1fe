/*
 * Listener given at initialization for reward grants and numbered errors with reasons.
 */
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface AdapterShowListener {
    void onAdRewarded();
    void onErrorReceived(int errorCode, String reason);
}
