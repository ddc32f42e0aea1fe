/*
 * Receives either the fetched LikeeResponse or the Throwable from a failed fetch.
 */
package com.melnetor.selfie.likee.api;

import com.melnetor.selfie.likee.LikeeResponse;

public interface LikeeResponseCallback {
    void onSuccess(LikeeResponse response);

    void onFailure(Throwable t);
}
