/*
 * Carries a Gson-bound scene record of three strings, read under keys adSlotId, sceneId and
 * status; adSlotId is the same JSON key that Placement reads into its id field.
 */
package com.minovik.sdk.server;

import com.google.gson.annotations.SerializedName;

public class Scene {

    @SerializedName("adSlotId")
    private String adSlotId;

    @SerializedName("sceneId")
    private String sceneId;

    @SerializedName("status")
    private String status;

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getStatus() {
        return status;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Values are printed without quotes, so a null field shows as the word null.
        return "Scene{" +
                "adSlotId:" + adSlotId +
                ", sceneId:" + sceneId +
                ", status:" + status +
                "}";
    }
}
