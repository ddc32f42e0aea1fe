/*
 * Host contract exposing an Activity plus ready and release callbacks.
 */
package com.rendalia.selfie.statictemplate.cloud;

import android.app.Activity;

public interface CloudPageHost {

    Activity getActivity();

    boolean isReady();

    void onReady();

    void onRelease();
}
