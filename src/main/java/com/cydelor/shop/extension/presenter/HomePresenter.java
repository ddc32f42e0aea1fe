/*
 * Loads the home page through a ShopRequestResourceHelper and relays package and banner results to
 * a HomeDataCallback. init() must run first because it creates the helper; load() then repeats the
 * request with the same helper, for example to refresh.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;

import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.manager.ShopRequestResourceHelper;
import com.cydelor.shop.manager.ShopResourceListenerAdapter;

import java.util.List;

public class HomePresenter extends BasePresenter {
    protected ShopCallbacks.HomeDataCallback listener = null;
    private ShopRequestResourceHelper shopManager;

    public HomePresenter(Activity activity) {
        super(activity);
    }

    /**
     * Only a HomeDataCallback is accepted; other objects are ignored and the previous listener
     * stays.
     */
    public void setListener(Object listener) {
        if (listener instanceof ShopCallbacks.HomeDataCallback) {
            this.listener = (ShopCallbacks.HomeDataCallback) listener;
        }
    }

    public void init() {
        shopManager = new ShopRequestResourceHelper(activity);
        load();
    }

    public void load() {
        requestHome();
    }

    public void requestHome() {
        shopManager.loadHomePage(activity, new ShopResourceListenerAdapter() {
            // Combined packages and plain packages both go to listener.onPackages; the null check
            // runs per result, so a listener set after the request still receives it.
            @Override
            protected void onCombinedPackages(List<ShopResourcePackageV2> pkgList) {
                if (listener != null) {
                    listener.onPackages(pkgList);
                }

            }

            @Override
            public void onPackages(List<ShopResourcePackageV2> pkgList) {
                if (listener != null) {
                    listener.onPackages(pkgList);
                }
            }

            @Override
            public void onBanners(List<ShopHomePageBannerV2> banners) {
                if (listener != null) {
                    listener.onBanners(banners);
                }
            }
        });
    }
}
