/*
 * Start and stop notifications that a shimmer animation can report to a listener.
 */
package com.plugin.lockscreen.ui;

public interface ShimmerCallback {
    void onStart();

    void onStop();
}
