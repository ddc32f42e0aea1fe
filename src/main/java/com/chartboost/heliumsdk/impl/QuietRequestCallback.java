/*
 * A request callback whose success and failure handlers do nothing, so requests that use it finish
 * without any follow-up.
 */
package com.chartboost.heliumsdk.impl;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class QuietRequestCallback implements HeliumRequest.RequestCallback {

    public final AdController owner;

    public QuietRequestCallback(final AdController owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSucceeded(@NonNull HeliumRequest request, @NonNull JSONObject response) {

    }

    @Override
    public void onRequestFailed(@NonNull HeliumRequest request, @NonNull RequestError error) {

    }
}
