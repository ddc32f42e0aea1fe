/*
 * Loads the combined page for one category through a ShopRequestResourceHelper and relays its
 * package and banner results to a HomeDataCallback. loadCategory must run before load() or
 * requestList(), since it sets the category and creates the helper they use.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;

import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.manager.ShopRequestResourceHelper;
import com.cydelor.shop.manager.ShopResourceListenerAdapter;

import java.util.List;

public class CategoryPresenter extends BasePresenter {
    protected ShopCallbacks.HomeDataCallback listener = null;
    private ShopRequestResourceHelper shopManager;
    private int category;

    public CategoryPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Ignores anything that is not a HomeDataCallback, leaving any earlier listener in place.
     */
    public void setListener(Object listener) {
        if (listener instanceof ShopCallbacks.HomeDataCallback) {
            this.listener = (ShopCallbacks.HomeDataCallback) listener;
        }
    }

    /**
     * Sets the category before load(), because requestList() reads the field. A new ShopRequestResourceHelper is
     * made on every call.
     */
    public void loadCategory(int category) {
        this.category = category;
        shopManager = new ShopRequestResourceHelper(activity);
        load();
    }

    public void load() {
        requestList();
    }

    public void requestList() {
        // Both the combined-packages hook and onPackages forward to listener.onPackages, so the
        // listener cannot tell which path produced a list; the listener field is read when each
        // result arrives, so a listener set after the request still receives it.
        shopManager.loadCombinePage(activity, category, new ShopResourceListenerAdapter() {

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
