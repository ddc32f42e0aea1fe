package com.minovik.sdk.server;

/**
 * A network that bids for the placement: one ad unit with its preset (floor) eCPM.
 */
public class BiddingChannel {
    private int adPlatformId;
    private String adAppId;
    private String adUnitId;
    private double ecpm;

    public int getAdPlatformId() {
        return adPlatformId;
    }

    public void setAdPlatformId(int adPlatformId) {
        this.adPlatformId = adPlatformId;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getEcpm() {
        return ecpm;
    }
}
