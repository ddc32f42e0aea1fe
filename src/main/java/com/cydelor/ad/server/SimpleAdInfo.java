/* The public part of one ad source's config: its channel, ad type and key. */
package com.cydelor.ad.server;

public class SimpleAdInfo {
    public final int channelId;
    public final int adTypeId;
    public final String advertiseKey;

    public SimpleAdInfo(int channelId, int adTypeId, String advertiseKey) {
        this.channelId = channelId;
        this.adTypeId = adTypeId;
        this.advertiseKey = advertiseKey;
    }
}
