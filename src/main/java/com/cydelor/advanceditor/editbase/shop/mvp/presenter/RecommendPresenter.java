/*
 * Loads the recommended packages for the shop's categories 20 to 25 in the background and reports
 * them to a listener. loadRecommendAsync queues loadRecommendList on BackgroundExecutor. That
 * method picks a preference key per category and reads the cached JSON through SharedPrefUtil. It
 * refetches with getShopListSmall when the day changed or the cache is empty. filterRecommended
 * then keeps the recommended entries. Unlike CategoryPresenter, no package status check is made
 * and no resource-order entries are removed.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks.OnPackagesLoadedListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.util.SharedPrefUtil;
import com.cydelor.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendPresenter extends BasePresenter {
    private OnPackagesLoadedListener listener = null;

    /**
     * Private, so instances come only from newInstance.
     */
    private RecommendPresenter(Activity activity) {
        super(activity);
    }

    public static RecommendPresenter newInstance(Activity activity) {
        return new RecommendPresenter(activity);
    }

    /**
     * Returns this so the call can be chained after newInstance; null and other types are ignored,
     * keeping any earlier listener.
     */
    public RecommendPresenter setListener(Object l) {
        if (l instanceof OnPackagesLoadedListener) {
            this.listener = (OnPackagesLoadedListener) l;
        }

        return this;
    }

    private void loadRecommendList(int category) {
        String spKey = null;
        switch (category) {
            case 20:
                spKey = "sp_key_shop_page_style_RECOMMEND_2019_10_30";
                break;
            case 21:
                spKey = "sp_key_shop_page_eyeshadow_RECOMMEND_2019_10_30";
                break;
            case 22:
                spKey = "sp_key_shop_page_eyebrow_RECOMMEND_2019_10_30";
                break;
            case 23:
                spKey = "sp_key_shop_page_lips_RECOMMEND_2019_10_30";
                break;
            case 24:
                spKey = "sp_key_shop_page_trimming_RECOMMEND_2019_10_30";
                break;
            case 25:
                spKey = "sp_key_shop_page_blush_RECOMMEND_2019_10_30";
                break;
            default:
                break;
        }
        List<ShopResourcePackageV2> recommended = null;
        if (!TextUtils.isEmpty(spKey)) {
            Context context = activity.getApplicationContext();
            String recommendListString = (String) SharedPrefUtil.getValue(context, spKey, "");

            // refreshDailyFlag is evaluated first, so today's date is recorded on every call.
            if (refreshDailyFlag(spKey) || TextUtils.isEmpty(recommendListString)) {
                String fastQueryString = null;
                try {
                    // On an exception the cached string stays in use; an empty result replaces it
                    // for this call but is not stored.
                    fastQueryString = shopManager.getShopListSmall(context, category, 1);
                    recommendListString = fastQueryString;
                    if (!TextUtils.isEmpty(fastQueryString)) {
                        SharedPrefUtil.putValue(context, spKey, fastQueryString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            List<ShopResourcePackageV2> list = parseShopList(recommendListString);
            recommended = filterRecommended(category, list);
        }
        // The listener is notified even when the category has no cache key
        if (listener != null) {
            // Runs on the executor's thread, and passes null when the category has no key or
            // nothing parsed.
            listener.onPackagesLoaded(recommended, category);
        }
    }

    /**
     * Returns null for null or empty input; otherwise keeps only recommended entries and sets each
     * one's category in place on the caller's objects.
     */
    public List<ShopResourcePackageV2> filterRecommended(int category, List<ShopResourcePackageV2> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<ShopResourcePackageV2> recommended = new ArrayList<>();
        Iterator<ShopResourcePackageV2> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopResourcePackageV2 info = iterator.next();
            if (!info.isRecommended()) {
                continue;
            }

            info.setCategory(category);

            recommended.add(info);
        }

        return recommended;
    }

    /**
     * Returns immediately; loadRecommendList runs later on BackgroundExecutor and reports through
     * the listener.
     */
    public void loadRecommendAsync(final int category) {
        BackgroundExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                loadRecommendList(category);
            }
        });
    }
}
