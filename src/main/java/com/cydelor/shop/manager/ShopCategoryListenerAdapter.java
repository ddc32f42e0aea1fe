package com.cydelor.shop.manager;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.callback.ResourceCallbacks.ShopPageCallback;

import java.util.List;

public class ShopCategoryListenerAdapter implements ShopPageCallback {
    @Override
    public void onResult(List<ShopResourcePackageV2> packages, int category) {

    }

    @Override
    public void onProgress(int category) {

    }

    @Override
    public void onFinished(int category, boolean hasNew, String cacheKey, String value) {

    }

    @Override
    public void onBanners(List<ShopHomePageBanner> banners) {

    }

    /**
     * Receives the filtered packages for one page, or null when the category id has no cache key.
     */
    protected void onCategoryPackages(int category, List<ShopResourcePackageV2> packages) {

    }
}
