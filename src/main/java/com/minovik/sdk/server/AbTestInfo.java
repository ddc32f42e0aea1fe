package com.minovik.sdk.server;

/**
 * The A/B group the server put this install in; later config requests name it.
 */
public class AbTestInfo {
    private String distributionType;

    public String getDistributionType() {
        return distributionType;
    }
}
