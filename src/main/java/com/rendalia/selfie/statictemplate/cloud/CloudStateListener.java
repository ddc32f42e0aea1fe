/*
 * Two-method listener for start and stop events.
 */
package com.rendalia.selfie.statictemplate.cloud;

public interface CloudStateListener extends CloudCallback {
    void onStart();
    void onStop();
}
