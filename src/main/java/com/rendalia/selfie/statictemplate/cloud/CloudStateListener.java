/*
 * Two-method listener for start and stop events.
 */
package com.rendalia.selfie.statictemplate.cloud;

public interface CloudStateListener {
    void onStart();
    void onStop();
}
