/* Sizes of the SDK's banners, in dp. */
package com.cydelor.ad.bannerad;

public enum AdSize2 {
    BANNER(320, 50);

    public final int width;
    public final int height;

    AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
