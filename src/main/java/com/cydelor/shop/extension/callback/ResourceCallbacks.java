/*
 * Groups the listener interfaces through which shop loaders push results back instead of returning
 * them. Each method carries the packages, banners or status it delivers, together with the
 * category id that produced them where one applies. The recommend loader, for example, calls
 * onRecommendLoaded from its worker thread.
 */
package com.cydelor.shop.extension.callback;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ResourceCallbacks {

    public interface RecommendCallback {
        void onRecommendLoaded(List<ShopResourcePackageV2> recommends, int categoryId);
    }

    public interface ShopPageCallback {
        void onProgress(int progress);
        void onFinished(int errorCode, boolean success, String errorMsg, String categoryName);
        void onBanners(List<ShopHomePageBanner> banners);
        void onResult(List<ShopResourcePackageV2> shopList, int categoryId);
    }

    public interface ListCallback {
        void onListLoaded(List<ShopResourcePackageV2> shopList, int categoryId);
    }

    public interface PackageBannerCallback {
        void onPackages(List<ShopResourcePackageV2> shopList);
        void onBanners(List<ShopHomePageBannerV2> shopList);
    }

}
