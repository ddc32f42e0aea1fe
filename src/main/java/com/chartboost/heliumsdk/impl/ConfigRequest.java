/*
 * Fetches app configuration with a GET whose URL ends in the app ID read when the request is
 * built. Being a GET, it has no JSON body, so buildBody has nothing to add.
 */
package com.chartboost.heliumsdk.impl;

import com.chartboost.heliumsdk.HeliumSdk;

/**
 * Represents a request to /config endpoint.
 */
public class ConfigRequest extends HeliumRequest {
    public static final String CONFIG_URL = String.format("%s://%s/%s/%s",
            "https", "rtb.mediation.example",
            "v2", "config/app");

    public ConfigRequest(RequestCallback listener) {
        super(listener, CONFIG_URL + "/" + HeliumSdk.getAppId(), "GET");
    }

    @Override
    public void buildBody() {
        // config request has no body
    }
}
