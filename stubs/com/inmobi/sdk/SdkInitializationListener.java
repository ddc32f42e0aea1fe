/* Stand-in for InMobi's start listener: the error is null when the SDK started. */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
