/*
 * Represents a template backed by a shop resource package, with a product id and a remote
 * thumbnail URL set through chainable setters. It decides from the stored purchase list whether
 * the template still has to be bought.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.beautyedit.util.InAppPurchaseStore;

import java.io.File;

public class ShopMakeupTemplate extends MakeupTemplate {
    private String productId = null;
    private String thumbnailUrl = null;
    private ShopResourcePackageV2 resourcePackage = null;

    public ShopMakeupTemplate(Context context, String path) {
        super(context, path);
    }

    public void setResourcePackage(ShopResourcePackageV2 pack) {
        this.resourcePackage = pack;
    }

    public ShopResourcePackageV2 getResourcePackage() {
        return this.resourcePackage;
    }

    /**
     * No package, or a package that is not a consumption resource, means no purchase is needed.
     * Otherwise a purchase is needed unless the purchase list contains the package's product id
     * followed by the path separator; for example, "p1/" is found in "p1/p2/". The check uses the
     * package's product id, not this object's productId field.
     */
    public boolean requiresPurchase() {
        if (resourcePackage == null) return false;

        if (resourcePackage.isResourceConsumption()) {
            String packages = InAppPurchaseStore.getPurchaseList();

            return TextUtils.isEmpty(packages)
                    || !packages.contains(this.resourcePackage.getProductId() + File.separator);
        } else {
            return false;
        }
    }

    public ShopMakeupTemplate setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * Writes a field inherited from MakeupTemplate and returns this so setter calls can be
     * chained.
     */
    public ShopMakeupTemplate setDefaultName(String name) {
        this.defaultName = name;
        return this;
    }

    public ShopMakeupTemplate setLocalizedName(String name) {
        this.localizedName = name;
        return this;
    }

    public ShopMakeupTemplate setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
