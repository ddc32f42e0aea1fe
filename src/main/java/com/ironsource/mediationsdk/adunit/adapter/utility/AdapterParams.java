/*
 * Named bag of parameters handed to adapters.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdapterParams {
    private final String name;
    private final Map<String,Object> params;

    public AdapterParams(String name, Map<String,Object> params){
        this.name = name;
        this.params = params;
    }

    public String getName(){
        return this.name;
    }

    public String getParam(String key){
        // The stored value is cast to String, so a non-string value throws ClassCastException,
        // while a missing key returns null.
        return (String) params.get(key);
    }
}
