/*
 * Holds an ad unit's eCPM entry and turns the type string in its Extra into a numeric ad type
 * code; every other member stores and returns its value unchanged.
 */
package com.minovik.sdk.server;

import android.text.TextUtils;

import java.util.List;

public class ecpmObj {
    private String adUnitId;//广告位
    private List countryGroup;
    private float ecpm;
    private Extra extra;
    private int ifConcurrency;

    /**
     * A null extra, or a null or empty type, gives 0. Otherwise exact, case-sensitive matches map
     * native to 1, banner to 2 and mrec to 3, and any other string, such as Native or
     * interstitial, also gives 0.
     */
    public int getAdType() {
        if (extra == null || TextUtils.isEmpty(extra.getType())) {
            return 0;
        }
        if ("native".equals(extra.getType())) {
            return 1;
        } else if ("banner".equals(extra.getType())) {
            return 2;
        } else if ("mrec".equals(extra.getType())) {
            return 3;
        }
        return 0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List getCountryGroup() {
        return countryGroup;
    }

    public float getEcpm() {
        return ecpm;
    }

    public Extra getExtra() {
        return extra;
    }

    public int getIfConcurrency() {
        return ifConcurrency;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCountryGroup(List countryGroup) {
        this.countryGroup = countryGroup;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setIfConcurrency(int ifConcurrency) {
        this.ifConcurrency = ifConcurrency;
    }

    @Override
    public String toString() {
        // Prints only adUnitId, so ecpm, countryGroup and extra never appear in this output.
        return "ecpmObj{" +
                "adUnitId='" + adUnitId + '\'' +
                '}';
    }
}
