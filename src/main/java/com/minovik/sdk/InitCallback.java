/*
 * Receives the result of an SDK start: success, or the error that stopped it.
 */
package com.minovik.sdk;

import com.minovik.sdk.utils.Error;

public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
