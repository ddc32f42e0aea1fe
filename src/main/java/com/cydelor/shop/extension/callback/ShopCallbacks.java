/*
 * Declares the callback interfaces that shop requests report through: banner lists, resource
 * package lists with a result count, failures by id, and generic what/success/message/data
 * results. None of them holds state, and implementers receive whatever list the caller passes.
 */
package com.cydelor.shop.extension.callback;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopCallbacks {

    public interface ShopRequestCallback {
        void onBannerList(List<ShopHomePageBanner> list);
        void onPackageList(List<ShopResourcePackageV2> list, int resultCount);
        void onFailure(int id);
        void onResult(int what, boolean success, String message, String data);
    }

    public interface HomeDataCallback {
        void onBanners(List<ShopHomePageBannerV2> list);
        void onPackages(List<ShopResourcePackageV2> list);
    }

    /**
     * PackageListCallback and PackageLoadCallback declare the same single method, so either can be
     * implemented with the same lambda.
     */
    public interface PackageListCallback {
        void onPackagesLoaded(List<ShopResourcePackageV2> list, int resultCount);
    }

    public interface PackageLoadCallback {
        void onPackagesLoaded(List<ShopResourcePackageV2> list, int resultCount);
    }
}
