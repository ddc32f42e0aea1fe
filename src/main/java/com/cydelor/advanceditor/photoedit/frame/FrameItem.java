/*
 * Pairs a drawable resource id for a list icon with the Frame that selecting that icon applies.
 */
package com.cydelor.advanceditor.photoedit.frame;

public class FrameItem {

    private int iconRes;

    private Frame frame;

    public FrameItem(int iconRes, Frame frame) {
        this.iconRes = iconRes;
        this.frame = frame;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Frame getFrame() {
        return frame;
    }
}
