/*
 * Declares a paged fetch that delivers its result to a LikeeResponseCallback, plus a loading-state
 * query.
 */
package com.melnetor.selfie.likee.api;

public interface LikeeInfoLoader {
    void enqueueVideoInfos(int page, int pageSize, LikeeResponseCallback callback);

    boolean isLoading();
}
