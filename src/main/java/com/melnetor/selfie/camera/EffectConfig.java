/*
 * Gson model of an effect list: the JSON key "element" holds an array of items, each with an
 * intensity ratio, a type string and a resource path, read through getters; absent keys stay null.
 */
package com.melnetor.selfie.camera;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 特效ItemClass
 */
public class EffectConfig {

    @SerializedName("element")
    private List<EffectConfig.EffectItem> elements;
    public List<EffectConfig.EffectItem> getElements(){
        return elements;
    }

    public static class EffectItem {
        @SerializedName("intensity_ratio")
        private Float intensityRatio;
        public Float getIntensityRatio() {return intensityRatio;}
        @SerializedName("type")
        private String type;
        public String getType() {return type;}
        @SerializedName("res_path")
        private String resPath;
        public String getResPath() {return resPath;}
    }
}
