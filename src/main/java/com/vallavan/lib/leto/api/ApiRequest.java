package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.ValueStore;

/** A game's API call kept until it may run (e.g. after a permission). */
public class ApiRequest {
    public final String apiName;
    public final String params;
    public final ValueStore callback;

    public ApiRequest(String apiName, String params, ValueStore callback) {
        this.apiName = apiName;
        this.params = params;
        this.callback = callback;
    }
}
