package com.cydelor.shop.extension.model.info;

/**
 * Banner of the combined shop pages (the "d" list of the combine banner response). It is handed
 * between pages as a serializable extra and can stand where a ShopHomePageBanner is expected.
 */
public class ShopHomePageBannerV2 extends ShopHomePageBanner {

    int id;
    String title;
    String description;
    int tipType;
    String bannerUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getTipType() {
        return tipType;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
