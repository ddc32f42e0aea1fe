package com.minovik.sdk.server;

/**
 * Extra settings of an ad unit: its format ("native", "banner", "mrec") where the placement mixes
 * them.
 */
public class Extra {
    private String type;

    public String getType() {
        return type;
    }
}
