package com.melnetor.base;

/**
 * Told, when the subscription page closes, whether the user subscribed there.
 */
public interface SubscribeCallback {
    void onResult(boolean subscribed);
}
