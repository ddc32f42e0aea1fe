/*
 * Builds per-category recommendation lists on a background thread. It reads the cached shop-list
 * JSON for the category and refetches it from ShopApiManager once per day or when the cache is
 * empty. The JSON is parsed with parseShopList, and filterRecommended keeps the recommended
 * packages. The result goes to a PackageListCallback from that background thread, so any view work
 * in the listener needs a switch to the main thread.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends BasePresenter {

    private ShopCallbacks.PackageListCallback listener = null;

    public RecommendPresenter(Activity context) {
        super(context);
    }

    public void setListener(Object listener) {
        if (listener instanceof ShopCallbacks.PackageListCallback) {
            this.listener = (ShopCallbacks.PackageListCallback) listener;
        }
    }

    /**
     * Keeps recommended packages whose status is not 2, the reverse of the status check in
     * filterDisplayable. It stamps the category on every recommended package, including ones the
     * status check drops; null or empty input gives null.
     */
    public List<ShopResourcePackageV2> filterRecommended(int category, List<ShopResourcePackageV2> packageList) {
        if (packageList == null || packageList.isEmpty()) {
            return null;
        }
        List<ShopResourcePackageV2> safePackages = new ArrayList<ShopResourcePackageV2>();
        for (ShopResourcePackageV2 resourcePackage : packageList) {
            if (!resourcePackage.isRecommended()) {
                continue;
            }
            resourcePackage.setCategory(category);
            if (resourceStore.getStatus(activity,
                    resourcePackage) != 2) {
                safePackages.add(resourcePackage);
            }
        }
        return safePackages;
    }

    public void load(final int category) {
        loadRecommendedInThread(category);
    }

    private void loadRecommendedInThread(final int category) {
        Runnable loadPagesRun = new Runnable() {

            @Override
            public void run() {

                String spKey = null;
                // Categories other than the six listed leave spKey null, so nothing is read and
                // the listener receives a null list.
                if (category == 7) {
                    spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                } else if (category == 9) {
                    spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                } else if (category == 16) {
                    spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
                } else if (category == 12) {
                    spKey = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
                } else if (category == 14) {
                    spKey = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
                } else if (category == 17) {
                    spKey = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
                }
                List<ShopResourcePackageV2> packageList = null;
                if (!TextUtils.isEmpty(spKey)) {
                    String jsonString = (String) SharedPrefsUtil.getValue(
                            activity.getApplicationContext(), spKey, "");
                    // checkAndStoreDay runs first, so the day is recorded even if the fetch then
                    // fails; with a non-empty cache the next refetch then waits for the next day,
                    // while an empty cache refetches on every call.
                    if (checkAndStoreDay(spKey) || TextUtils.isEmpty(jsonString)) {
                        try {
                            // The fetch returns the JSON synchronously, which is why this work
                            // runs off the main thread; an exception leaves the cached string in
                            // use.
                            jsonString = shopConfig.fetchShopListDefault(
                                    activity.getApplicationContext(), category, 1);
                            if (!TextUtils.isEmpty(jsonString)) {
                                SharedPrefsUtil.putValue(activity.getApplicationContext(), spKey,
                                        (Object) jsonString);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    List<ShopResourcePackageV2> list = parseShopList(jsonString);

                    packageList = filterRecommended(category, list);
                }
                if (listener != null) {
                    listener.onPackagesLoaded(packageList, category);
                }
            }
        };
        Thread t = new Thread(loadPagesRun, "ShopResourceRecommendPresenter");
        t.start();
    }
}
