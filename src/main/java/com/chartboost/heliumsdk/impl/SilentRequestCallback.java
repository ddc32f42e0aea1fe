/*
 * A request callback that ignores both success and failure, so requests such as LoadAdTask's
 * analytics event need no follow-up handling.
 */
package com.chartboost.heliumsdk.impl;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class SilentRequestCallback implements HeliumRequest.RequestCallback {

    public final AdController owner;

    public SilentRequestCallback(final AdController owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSucceeded(@NonNull HeliumRequest request, @NonNull JSONObject response) {
    }

    @Override
    public void onRequestFailed(@NonNull HeliumRequest request, @NonNull RequestError error) {
    }
}
