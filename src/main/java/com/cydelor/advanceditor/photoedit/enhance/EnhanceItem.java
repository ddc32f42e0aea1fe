/*
 * Pairs an enhancement type code with an icon resource id and a label string id, and maps the code
 * to a fixed lowercase English word.
 */
package com.cydelor.advanceditor.photoedit.enhance;

public class EnhanceItem {
    public static final int TYPE_BRIGHTNESS = 1;
    public static final int TYPE_VIGNETTE = 2;
    public static final int TYPE_CONTRAST = 3;
    public static final int TYPE_FADE = 4;
    public static final int TYPE_TEMPERATURE = 5;
    public static final int TYPE_SATURATION = 6;
    public static final int TYPE_SHARPEN = 7;
    int type;
    int res;
    int name;

    public EnhanceItem(int type, int res, int name) {
        this.type = type;
        this.res = res;
        this.name = name;
    }

    /**
     * Compares against the literal values of the TYPE constants, so TYPE_FADE (4) gives "fade";
     * any code outside 1 to 7 gives an empty string.
     */
    public String getEnglishName() {
        if (type == 1) {
            return "brightness";
        }
        if (type == 2) {
            return "vignette";
        }
        if (type == 3) {
            return "contrast";
        }
        if (type == 4) {
            return "fade";
        }
        if (type == 5) {
            return "temperature";
        }
        if (type == 6) {
            return "saturation";
        }
        if (type == 7) {
            return "sharpen";
        }
        return "";
    }

    public int getType() {
        return type;
    }
}
