/*
 * Holds the ad server's answer: a status code, a message, and a data block with scene and
 * placement lists plus the A/B group. Nothing in these classes assigns the fields, so their values
 * come from deserialization.
 */
package com.minovik.sdk.server;

import java.util.List;

/**
 * The ad server's answer: code 200 with the scenes (scene config) or the placements (ad config).
 */
public class ServerConfigurations {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerConfigurations{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }

    /**
     * The getters hand out the lists as held, without copies or defaults, so callers must handle
     * null and share any changes they make.
     */
    public static class Data {
        private List<Scene> sceneList;
        private List<Placement> placementList;
        private AbTestInfo abTestInfo;

        public List<Scene> getSceneList() {
            return sceneList;
        }

        public List<Placement> getPlacementList() {
            return placementList;
        }

        public AbTestInfo getAbTestInfo() {
            return abTestInfo;
        }

        @Override
        public String toString() {
            // abTestInfo is left out of this text.
            return "Data{scenes=" + sceneList + ", placements=" + placementList + "}";
        }
    }
}
