/*
 * Drives a shop home screen. It shows cached carousel banners at once and refreshes them from
 * ShopApiManager when the cache is missing, empty or not yet refreshed today. It then requests
 * page 1 of three categories through a ShopRequestResourceHelper, and all results go to a
 * ShopRequestCallback. The helper is created in load(), so loadPage and requestPage only work
 * after load() has run.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;

import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.manager.ShopCategoryListenerAdapter;
import com.cydelor.shop.manager.ShopRequestResourceHelper;

import java.util.List;

public class HomeBannerPresenter extends BasePresenter {
    protected ShopCallbacks.ShopRequestCallback listener = null;
    private ShopRequestResourceHelper shopManager;
    private int category;
    boolean firstLoad = false;

    public HomeBannerPresenter(Activity activity, int category) {
        super(activity);
        this.category = category;
    }

    public void setListener(Object listener) {
        if (listener instanceof ShopCallbacks.ShopRequestCallback) {
            this.listener = (ShopCallbacks.ShopRequestCallback) listener;
        }
    }

    public void load() {
        ShopHomePageBannerResourceResponse bannerRspone = SharedPrefsUtil.getObject(
                activity.getApplicationContext(),
                "sp_key_shop_page_banner_2018_3_11", ShopHomePageBannerResourceResponse.class);
        // Cached banners reach the listener before any refresh, so a later refresh can call
        // onBannerList a second time.
        if (bannerRspone != null && listener != null) {
            listener.onBannerList(bannerRspone.getData());
        }

        // The conditions short-circuit: when the cache is absent or empty, checkAndStoreDay is not
        // called and today is not recorded, so the first call that finds a filled cache on the
        // same day still refetches.
        if (bannerRspone == null || (bannerRspone.getData() != null && bannerRspone.getData().isEmpty())
                || checkAndStoreDay("sp_key_shop_page_banner_2018_3_11")) {
            shopConfig.loadCarouselBanners(list -> HomeBannerPresenter.this.saveBanners(list));
        }
        shopManager = new ShopRequestResourceHelper(activity);
        loadPage(7, 1);
        loadPage(9, 1);
        loadPage(16, 1);
    }

    /**
     * A non-empty list is shown and cached under the banner key, while an empty or null list sends
     * null to the listener and keeps the old cache; with no listener nothing is shown or cached.
     */
    private void saveBanners(List satisResponse) {
        if (satisResponse != null && satisResponse.size() > 0 && listener != null) {
            listener.onBannerList(satisResponse);
            ShopHomePageBannerResourceResponse bannerRspone = new ShopHomePageBannerResourceResponse();
            bannerRspone.setData(satisResponse);
            SharedPrefsUtil.putObject(activity.getApplicationContext(),
                    "sp_key_shop_page_banner_2018_3_11", bannerRspone);
        } else if (listener != null) {
            listener.onBannerList(null);
        }
    }

    public void loadPage(final int category, int page) {
        requestPage(category, page);
    }

    public void requestPage(int category, int page) {
        shopManager.loadCategoryPage(activity, category, new ShopCategoryListenerAdapter() {
            @Override
            protected void onCategoryPackages(int category, List<ShopResourcePackageV2> pkgList) {
                if (listener != null) {
                    // For the presenter's own category only non-empty lists are forwarded; for any
                    // other category every result, null included, is forwarded.
                    if (firstLoad || HomeBannerPresenter.this.category == category) {
                        if (pkgList != null && !pkgList.isEmpty()) {
                            listener.onPackageList(pkgList, category);
                        }
                    } else {
                        listener.onPackageList(pkgList, category);
                    }
                }
            }

            @Override
            public void onResult(List<ShopResourcePackageV2> pkgList, int category) {
                if (listener != null) {
                    listener.onPackageList(pkgList, category);
                }
            }

            @Override
            public void onBanners(List<ShopHomePageBanner> banners) {
                if (listener != null) {
                    listener.onBannerList(banners);
                }
            }

            @Override
            public void onFinished(int cmd, boolean status, String desc, String params) {
                if (listener != null) {
                    listener.onResult(cmd, status, desc, params);
                }
            }

            @Override
            public void onProgress(int errorCode) {
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        }, page);
    }
}
