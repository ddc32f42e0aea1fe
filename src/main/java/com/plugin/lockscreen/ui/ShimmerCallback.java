/*
 * Ad notifications that the plugin screens receive: the native ad is ready, or it was closed.
 */
package com.plugin.lockscreen.ui;

public interface ShimmerCallback {
    void onAdReady();

    void onAdClosed();
}
