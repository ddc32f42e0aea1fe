/*
 * Binds the base partner proxy to the adapter class it names and marks ad types 0 and 1 as
 * supported. It also reads the placement name from raw bid JSON, and all lifecycle calls go
 * through the base class.
 */
package com.chartboost.heliumsdk.proxies;

import com.chartboost.heliumsdk.impl.PartnerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleProxy extends BasePartnerProxy {

    public VungleProxy(PartnerConfig partnerInfo, PartnerProxyListener listener) {
        super(partnerInfo, listener, "vungleadapter.VungleAdapter");
        supportedAdTypes.add(0);
        supportedAdTypes.add(1);
    }

    @Override
    public String extractPartnerPlacementName(String rawResponse) {
        try {
            // Reads bid[0].ext.bidder.helium.placement_name; malformed JSON or any missing key
            // yields an empty string.
            return new JSONObject(rawResponse).getJSONArray("bid").getJSONObject(0).getJSONObject("ext").getJSONObject("bidder").getJSONObject("helium").getString("placement_name");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are not handled by this partner
        return false;
    }
}
