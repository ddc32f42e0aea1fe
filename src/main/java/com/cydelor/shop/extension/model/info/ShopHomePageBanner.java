/*
 * Holds one shop home-page banner entry as public serializable fields with read-only getters;
 * toString prints every field except detailType.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * Without an explicit serialVersionUID, Java derives one from the class shape, so adding or
 * changing fields changes it.
 */
public class ShopHomePageBanner implements Serializable {

    public int actId;
    public String actTitle;
    public String actIcon;
    public String imgUrl;
    public String detailImgUrl;
    public int category;
    public int shopId;
    public int detailType;

    public int getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActIcon() {
        return actIcon;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public int getCategory() {
        return category;
    }

    public int getShopId() {
        return shopId;
    }

    public int getDetailType() {
        return detailType;
    }

    @Override
    public String toString() {
        return "actId = " + actId
                + ", actTitle = " + actTitle
                + ", actIcon = " + actIcon
                + ", imgUrl = " + imgUrl
                + ", detailImgUrl = " + detailImgUrl
                + ", category = " + category
                + ", shopId = " + shopId;
    }
}
