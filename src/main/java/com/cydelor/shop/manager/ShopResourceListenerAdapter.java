/*
 * Empty implementation of PackageBannerCallback, so subclasses override only the callbacks they
 * need. onCombinedPackages is protected and is called by ShopRequestResourceHelper in the same
 * package.
 */
package com.cydelor.shop.manager;

import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.callback.ResourceCallbacks.PackageBannerCallback;

import java.util.List;

public class ShopResourceListenerAdapter implements PackageBannerCallback {
    @Override
    public void onPackages(List<ShopResourcePackageV2> packages) {

    }

    @Override
    public void onBanners(List<ShopHomePageBannerV2> banners) {

    }

    protected void onCombinedPackages(List<ShopResourcePackageV2> packages) {
    }
}
