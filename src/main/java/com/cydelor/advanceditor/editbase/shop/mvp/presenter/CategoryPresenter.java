/*
 * Loads the recommended packages for one shop category off the calling thread and reports them to
 * a listener. loadPackages queues loadCategoryList on BackgroundExecutor. That method maps the
 * category to a preference key and reads the cached shop-list JSON. It refetches from ShopApi when
 * the day changed or the cache is empty, then parses the JSON. filterAndReport then prunes stale
 * resource-order entries and keeps recommended packages whose status is not 2. Categories without
 * a key still notify the listener, with null.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks.OnPackagesLoadedListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.util.PrefsUtil;
import com.cydelor.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryPresenter extends BasePresenter {
    private OnPackagesLoadedListener listener;

    public CategoryPresenter(Activity activity) {
        super(activity);
        listener = null;
    }

    /**
     * Null and objects of other types are ignored and the previous listener stays; null cannot
     * clear it.
     */
    public void setListener(Object l) {
        if (l instanceof OnPackagesLoadedListener) {
            listener = (OnPackagesLoadedListener) l;
        }
    }

    /**
     * Returns null for null or empty input, otherwise a list that may be empty.
     */
    public List<ShopResourcePackageV2> filterAndReport(int category, List<ShopResourcePackageV2> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        // Runs on the full response before filtering, so an order entry is dropped only when its
        // event name appears in no package at all.
        reportMissingPackages(category, list);

        List<ShopResourcePackageV2> recommended = new ArrayList<>();
        Iterator<ShopResourcePackageV2> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopResourcePackageV2 info = iterator.next();

            if (!info.isRecommended()) {
                continue;
            }

            ShopResourcePackageV2 pkg = info;
            // setCategory changes the caller's package objects, not copies.
            pkg.setCategory(category);

            // Packages the checker reports as status 2 are left out, and their order entry is
            // kept; every other recommended package loses its order entry and is returned.
            if (model.getStatus(activity, pkg) != 2) {
                ResourceOrderUtil.removeResourceOrder(info.getShoptype(), category, info.getEventname());
                recommended.add(info);
            }
        }

        return recommended;
    }

    private void reportMissingPackages(int category, List<ShopResourcePackageV2> recommended) {
        if (recommended == null || recommended.isEmpty()) {
            return;
        }

        String[] eventNames = ResourceOrderUtil.getCategoryResourceNames(category);
        if (eventNames != null && eventNames.length > 0) {
            for (String eventName : eventNames) {
                if (!TextUtils.isEmpty(eventName) && !containsEventName(eventName, recommended)) {
                    // Every removal uses the shop type of the first package in the list.
                    ResourceOrderUtil.removeResourceOrder(recommended.get(0).getShoptype(), category, eventName);
                }
            }
        }
    }

    /**
     * Returns true for an empty list or empty name, which tells the caller there is nothing to
     * remove; null entries are skipped, and TextUtils.equals also matches two nulls.
     */
    private boolean containsEventName(String eventName, List<ShopResourcePackageV2> recommended) {
        if (recommended == null || recommended.isEmpty() || TextUtils.isEmpty(eventName)) {
            return true;
        }

        for (ShopResourcePackageV2 pkg : recommended) {
            if (pkg == null) {
                continue;
            }
            if (TextUtils.equals(pkg.getEventname(), eventName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns at once; the result arrives through the listener.
     */
    public void loadPackages(int category) {
        loadCategoryAsync(category);
    }

    private void loadCategoryList(int category) {
        String spKey = null;
        // Any category not listed here leaves spKey null, which skips loading and parsing.
        switch (category) {
            case 4:
                spKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
                break;
            case 7:
                spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                break;
            case 9:
                spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                break;
            case 16:
                spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
                break;
            case 12:
                spKey = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
                break;
            case 14:
                spKey = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
                break;
            case 17:
                spKey = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
                break;
            default:
                break;
        }
        List<ShopResourcePackageV2> recommended = null;
        if (!TextUtils.isEmpty(spKey)) {
            Context context = activity.getApplicationContext();
            String categoryListString = (String) PrefsUtil.getPref(context, spKey, "");

            // refreshDailyFlag sits on the left of ||, so it runs and records today on every call,
            // even when the cache is empty.
            if (refreshDailyFlag(spKey) || TextUtils.isEmpty(categoryListString)) {
                String fastQueryString = null;
                try {
                    // If the fetch throws, the cached string is kept; an empty result replaces it
                    // for this call only and is not saved.
                    fastQueryString = shopManager.getShopList(context, category, 1);
                    categoryListString = fastQueryString;
                    if (!TextUtils.isEmpty(fastQueryString)) {
                        PrefsUtil.putPref(context, spKey, fastQueryString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            List<ShopResourcePackageV2> list = parseShopList(categoryListString);
            recommended = filterAndReport(category, list);
        }
        // The listener is notified even when the category has no cache key
        if (listener != null) {
            // Called on the executor's thread, not the caller's.
            listener.onPackagesLoaded(recommended, category);
        }
    }

    private void loadCategoryAsync(final int category) {
        BackgroundExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                loadCategoryList(category);
            }
        });
    }
}
