/*
 * Gson model of a group scene's Config JSON, read by GroupSceneController.parseConfig. The string
 * fields makeup, filter, faceAging, bgm and scene hold relative names that the controller appends
 * to the scene directory. beauty feeds the face filter and shape settings. userPrompts is kept as
 * a raw Object because it may arrive as a JSON object or a JSON array. Keys absent from the JSON
 * leave their field at the Java default: null for objects and 0 for magicVoice.
 */
package com.melnetor.selfie.camera;

import com.google.gson.annotations.SerializedName;

public class GroupSceneConfig {
    @SerializedName("makeup")
    private String makeup;

    @SerializedName("filter")
    private String filter;

    @SerializedName("faceAging")
    private String faceAging;

    @SerializedName("beauty")
    private BeautyConfig beauty;

    /**
     * Gson fills a declared Object with a LinkedTreeMap for a JSON object and an ArrayList for a
     * JSON array; GroupSceneController.parsePrompts handles both shapes.
     */
    @SerializedName("userPrompts")
    private Object userPrompts;

    @SerializedName("bgm")
    private String bgm;

    @SerializedName("version")
    private String version;

    @SerializedName("scene")
    private String scene;

    /**
     * Zero, including a missing key, means no voice effect; the controller applies only values
     * above zero.
     */
    @SerializedName("magicVoice")
    private int magicVoice;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("name")
    private NameConfig name;

    @SerializedName("particle")
    private Object particle;

    public String getMakeup() {
        return makeup;
    }

    public String getFilter() {
        return filter;
    }

    public String getFaceAging() {
        return faceAging;
    }

    public BeautyConfig getBeauty() {
        return beauty;
    }

    public Object getUserPrompts() {
        return userPrompts;
    }

    public String getBgm() {
        return bgm;
    }

    public String getScene() {
        return scene;
    }

    public int getMagicVoice() {
        return magicVoice;
    }


    /**
     * Printed under the label Response and leaves out userPrompts; thumb, name, particle and
     * version have no getters and are read only here.
     */
    @Override
    public String toString(){
        return
                "Response{" +
                        "makeup = '" + makeup + '\'' +
                        ",filter = '" + filter + '\'' +
                        ",faceAging = '" + faceAging + '\'' +
                        ",beauty = '" + beauty + '\'' +
                        ",thumb = '" + thumb + '\'' +
                        ",name = '" + name + '\'' +
                        ",bgm = '" + bgm + '\'' +
                        ",particle = '" + particle + '\'' +
                        ",version = '" + version + '\'' +
                        ",scene = '" + scene + '\'' +
                        ",magicVoice = '" + magicVoice + '\'' +
                        "}";
    }

    public class NameConfig {
        @SerializedName("default")
        private String defaultName;

        @Override
        public String toString(){
            return
                    "Name{" +
                            "default = '" + defaultName + '\'' +
                            "}";
        }
    }


    /**
     * Each value goes to the renderer unchanged: white and warp become ParamBeautyGPU values 0 and
     * 1, while enlarge, slim, faceDistortion_level and faceDistortion_type become the warp X, Y, Z
     * and mode of a ParamFaceWarp.
     */
    public class BeautyConfig {
        @SerializedName("faceDistortion_level")
        private float faceDistortionLevel;

        @SerializedName("white")
        private float white;

        @SerializedName("enlarge")
        private float enlarge;

        @SerializedName("slim")
        private float slim;

        @SerializedName("faceDistortion_type")
        private int faceDistortionType;

        @SerializedName("warp")
        private float warp;

        public float getFaceDistortionLevel() {
            return faceDistortionLevel;
        }

        public float getWhite() {
            return white;
        }

        public float getEnlarge() {
            return enlarge;
        }

        public float getSlim() {
            return slim;
        }

        public int getFaceDistortionType() {
            return faceDistortionType;
        }

        public float getWarp() {
            return warp;
        }


        @Override
        public String toString(){
            return
                    "Beauty{" +
                            "faceDistortion_level = '" + faceDistortionLevel + '\'' +
                            ",white = '" + white + '\'' +
                            ",enlarge = '" + enlarge + '\'' +
                            ",slim = '" + slim + '\'' +
                            ",faceDistortion_type = '" + faceDistortionType + '\'' +
                            ",warp = '" + warp + '\'' +
                            "}";
        }
    }
}
