/* Sizes of the SDK's banners, in dp. */
package com.cydelor.ad.bannerad;

public enum BannerSize {
    BANNER(320, 50);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
