package com.minovik.sdk.server;

import java.util.List;

/**
 * One network's waterfall entries for a placement: the network's app id and its ad units, each
 * with its eCPM. The network id comes from the field of Placement that holds the channel.
 */
public class Channel {
    private int adPlatformId;
    private String platformAppId;
    private List<ecpmObj> ecpmInfoList;

    public int getAdPlatformId() {
        return adPlatformId;
    }

    public void setAdPlatformId(int adPlatformId) {
        this.adPlatformId = adPlatformId;
    }

    public String getPlatformAppId() {
        return platformAppId;
    }

    public void setPlatformAppId(String platformAppId) {
        this.platformAppId = platformAppId;
    }

    public List<ecpmObj> getEcpmInfoList() {
        return ecpmInfoList;
    }

    public void setEcpmInfoList(List<ecpmObj> ecpmInfoList) {
        this.ecpmInfoList = ecpmInfoList;
    }

    @Override
    public String toString() {
        return "Channel{" + adPlatformId + ", " + platformAppId + ", " + ecpmInfoList + "}";
    }
}
