package com.minovik.sdk.mobileads;

/**
 * The result of starting the InMobi SDK (InMobiSingleTon.init).
 */
public interface InMobiInitCallback {
    void initSuccess();

    void initFailed(String error);
}
