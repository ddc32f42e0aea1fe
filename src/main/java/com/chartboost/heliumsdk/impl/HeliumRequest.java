/*
 * Base for the SDK's HTTP requests: it holds the URL, method and callback to notify, and keeps a
 * JSON body only for POST. Subclasses fill the body in buildBody through putBodyField, which
 * silently ignores fields for other methods. getAdvertisingId looks up the device advertising ID
 * and caches it in DeviceInfo for every request.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Log;

import androidx.annotation.NonNull;

import com.chartboost.heliumsdk.HeliumSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Helium request.
 */
public abstract class HeliumRequest {
    public final RequestCallback listener;

    // The full URL of the request.
    public final String url;
    // JSONObject body of the request, only set for POST requests.
    public JSONObject body;
    // The HTTP method of the request.
    public final String httpMethod;

    public HeliumRequest(RequestCallback listener, String url, String httpMethod) {
        this.listener = listener;
        this.url = url;
        this.httpMethod = httpMethod;

        // The comparison is exact and case-sensitive, so "post" leaves body null.
        if (httpMethod.equals("POST")) {
            this.body = new JSONObject();
        }
    }

    /**
     * Fills the body of the request with appropriate fields & values.
     */
    public abstract void buildBody();

    /**
     * Helper utility method to add a key/value pair of fields to fill in the body of a /v2 request.
     *
     * @param body The JSON body.
     * @param key  The key of the field.
     * @param val  The value that corresponds to the field.
     */
    public void putBodyField(@NonNull JSONObject body, @NonNull String key, @NonNull Object val) {
        // Lets subclasses call this unconditionally; for GET nothing is written, so a null body is
        // never touched.
        if (!httpMethod.equals("POST")) {
            return;
        }
        try {
            body.put(key, val);
        } catch (JSONException e) {
            // A rejected pair, such as a NaN number, is logged and left out of the body.
            Log.e("HeliumRequest", "JSON heliumError. Cannot put " + key + "/" + val.toString() + " value pair in request body");
        }
    }

    public Object getAdvertisingId() {
        // Cached in a static field, so only the first successful lookup calls Play services; after
        // a failure the field stays null and the next call tries again.
        if (DeviceInfo.advertisingId == null) {
            try {
                // This call blocks on Play services and may not run on the main thread.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HeliumSdk.getContext().getApplicationContext());
                if (adInfo != null) {
                    DeviceInfo.advertisingId = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                Log.e(HeliumLog.TAG, "Exception raised while retrieving adInfo: " + e.getMessage());
            }
        }
        // Null when no ID could be obtained.
        return DeviceInfo.advertisingId;
    }

    /**
     * Defines the completion callbacks of a Helium request. These callbacks don't reveal any information about the actual http transaction, and only tell whether the request is successful or not.
     */
    public interface RequestCallback {
        /**
         * When the Helium request succeeds.
         *
         * @param response JSON response payload for the request.
         */
        void onRequestSucceeded(@NonNull HeliumRequest request, @NonNull JSONObject response);

        /**
         * When the Helium request fails.
         *
         * @param error The error associated with the failure.
         */
        void onRequestFailed(@NonNull HeliumRequest request, @NonNull RequestError error);
    }
}
