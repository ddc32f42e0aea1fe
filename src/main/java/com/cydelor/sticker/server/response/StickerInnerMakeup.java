package com.cydelor.sticker.server.response;

import android.util.SparseArray;

/**
 * One makeup of a sticker: its type, folder, ratio and strength, and an image path per makeup
 * type (eye shadow has three: shadow 4, light 5, lash 6).
 */
public class StickerInnerMakeup {
    private int type;
    private String path;
    private float ratio;
    private float strength = Sticker.DEFAULT_MAKEUP;
    private final SparseArray<String> imagePaths = new SparseArray<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public String getImagePath(int type) {
        return imagePaths.get(type);
    }

    public void setImagePath(int type, String imagePath) {
        imagePaths.put(type, imagePath);
    }
}
