/*
 * Makeup categories passed to FaceEle.createByJson; each carries a category number in mCategory.
 */
package com.cydelor.advanceditor.editbase.engine;

public enum MakeupType {
    STYLE(20),
    LIPS(23),
    EYEBROW(22),
    EYESHADOW(21),
    BLUSH(25),
    TRIMMING(24);

    public int mCategory;

    MakeupType(int category) {
        mCategory = category;
    }
}
