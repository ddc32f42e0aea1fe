/*
 * Loads the recommended resource packages for one shop category on a worker thread and hands them
 * to a registered listener. The loader first picks a preference key for the category and reads the
 * cached list text. It refetches that text from the shop API when the cache is expired or empty,
 * then parses it. Only packages flagged as recommended whose download status is not 2 are kept.
 * The listener is the only output path: it is set separately and is called from the background
 * thread, not the UI thread.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.util.PrefUtil;
import com.cydelor.shop.extension.callback.ResourceCallbacks;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

public class ResourceRecommendPresenter extends BaseShopPresenter {

    private ResourceCallbacks.RecommendCallback recommendListener = null;

    public ResourceRecommendPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Keeps the object only if it implements the recommend callback; any other value, including
     * null, leaves the previous listener in place.
     */
    public void setListener(Object listener) {
        if (listener instanceof ResourceCallbacks.RecommendCallback) {
            recommendListener = (ResourceCallbacks.RecommendCallback) listener;
        }
    }

    /**
     * Returns null for a null or empty input, but an empty list when nothing passes the filter.
     * Every recommended package is tagged with the category id before its status is checked, so
     * the caller's objects are changed in place even when they are filtered out.
     */
    public List<ShopResourcePackageV2> filterRecommended(int categoryId, List<ShopResourcePackageV2> shopList) {
        if (shopList == null || shopList.isEmpty()) {
            return null;
        }

        List<ShopResourcePackageV2> filterList = new ArrayList();
        for (ShopResourcePackageV2 pkg : shopList) {
            if (!pkg.isRecommended()) {
                continue;
            }

            pkg.setCategory(categoryId);
            // checkDownloadStatus reports 1 while a foreground task is registered for the package,
            // so packages still downloading stay in the list.
            if (resourceManager.checkDownloadStatus(activity, pkg) != 2) {  // local status
                filterList.add(pkg);
            }
        }
        return filterList;
    }

    public void loadRecommend(final int categoryId) {
        loadRecommendAsync(categoryId);
    }

    /**
     * The whole load, including the network fetch and the callback, runs on a new named thread, so
     * loadRecommend returns at once.
     */
    private void loadRecommendAsync(final int categoryId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sharedPrefKey = null;
                List<ShopResourcePackageV2> recommendList = null;
                // Only these seven category ids have a cache key. For any other id the key stays
                // null, nothing is read or fetched, and the listener receives a null list.
                if (categoryId == 4) {
                    sharedPrefKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
                } else if (categoryId == 7) {
                    sharedPrefKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                } else if (categoryId == 9) {
                    sharedPrefKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                } else if (categoryId == 16) {
                    sharedPrefKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
                } else if (categoryId == 12) {
                    sharedPrefKey = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
                } else if (categoryId == 14) {
                    sharedPrefKey = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
                } else if (categoryId == 17) {
                    sharedPrefKey = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
                }

                if (!TextUtils.isEmpty(sharedPrefKey)) {
                    // First load from local cache
                    String shopList = (String) PrefUtil.get(activity.getApplicationContext(), sharedPrefKey, "");
                    // A fetch happens when the cache is expired or empty. If the fetch throws, the
                    // cached text read above is still parsed, so an old list can be shown. Only a
                    // non-empty response overwrites the cache.
                    if (isCacheExpired(sharedPrefKey) || TextUtils.isEmpty(shopList)) {
                        // Then load from network
                        try {
                            shopList = shopApi.fetchShopListWithTip(activity.getApplicationContext(), categoryId, 1);
                            if (!TextUtils.isEmpty(shopList)) {
                                PrefUtil.put(activity.getApplicationContext(), sharedPrefKey, (Object) shopList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    recommendList = parseResourceList(shopList);
                    recommendList = filterRecommended(categoryId, recommendList);
                }

                // The listener is read when the load ends, so one set after the thread starts
                // still gets this result.
                if (recommendListener != null) {
                    recommendListener.onRecommendLoaded(recommendList, categoryId);
                }
            }
        }, "ShopResourceRecommendPresenter").start();
    }

}
