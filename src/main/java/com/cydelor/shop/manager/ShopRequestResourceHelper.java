/*
 * Loads shop package lists and banners on background threads, using JSON strings cached in
 * preferences and refetched from ShopApi at most once per calendar day unless the cache is empty.
 * Each load method first reads its cache key and may push placeholder packages to the listener. It
 * then refreshes through shouldRefreshToday, parses the JSON, filters the packages and delivers
 * them. Placeholder helpers and parseResourceList report through the listener fields set by the
 * latest load call, not through a method argument. Every callback runs on the worker thread, not
 * the caller's.
 */
package com.cydelor.shop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponseV2;
import com.cydelor.shop.extension.model.resp.ShopHomeResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance may serve several loads; each load overwrites the matching listener field before
 * starting its thread.
 */
public class ShopRequestResourceHelper {
    protected ShopResourceManager resourceManager = null;
    protected ShopApiManager shopRequester = ShopApiManager.getInstance();
    protected Context context = null;

    private ShopCategoryListenerAdapter statusListener;
    private ShopResourceListenerAdapter resourceCallback;

    public ShopRequestResourceHelper(Context ctx) {
        // The application context is kept, so a helper outliving an activity does not hold that
        // activity; filterValidPackages and assignCategory pass this context to
        // ResourcePackageUtils.isAssetPackage.
        context = ctx.getApplicationContext();
        resourceManager = new ShopResourceManager(context);
    }

    /**
     * Packages come from the hot list, fetched when stale or missing, while banners are only read
     * from the cache that loadCombinePage and loadCachedCombinePage fill. Listener order is
     * onPackages with placeholders (only on an empty cache), then onCombinedPackages, then
     * onBanners.
     */
    public void loadHomePage(final Context ctx, final ShopResourceListenerAdapter listener) {
        resourceCallback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resJson = (String) SharedPrefsUtil.getValue(ctx, "sp_key_shop_page_home_hot_2018_10_12", "");
                String bannersJson = (String) SharedPrefsUtil.getValue(ctx, "sp_key_shop_page_home_banner_2018_10_12", "");

                // With no cached hot list, twelve placeholders are delivered before the network
                // call so the screen is not blank while waiting.
                if (TextUtils.isEmpty(resJson)) {
                    notifyDefaultPlaceholders();
                }

                // shouldRefreshToday runs first and records today's day even when the cache is
                // empty, so the day mark is updated on every branch into the fetch.
                if (shouldRefreshToday(ctx, "sp_key_shop_page_home_hot_2018_10_12") || TextUtils.isEmpty(resJson)) {
                    try {
                        resJson = shopRequester.fetchHotList(ctx);
                        // An empty or failed response leaves the old cache in place, and resJson
                        // keeps its cached value only if the fetch threw.
                        if (!TextUtils.isEmpty(resJson)) {
                            SharedPrefsUtil.putValue(ctx, "sp_key_shop_page_home_hot_2018_10_12", resJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<ShopHomePageBannerV2> banners = null;
                List<ShopResourcePackageV2> allPackages = null;

                // Only ClassCastException is caught; if it happens after filtering, allPackages is
                // set and banners stays null.
                try {
                    allPackages = filterValidPackages(parseHomeResources(resJson));
                    banners = parseHomeBanners(bannersJson);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onCombinedPackages(allPackages);
                    listener.onBanners(banners);
                }
            }
        }).start();
    }

    /**
     * Both the category's packages and the shared banner list are refreshed independently, each
     * against its own daily mark. The highest category id fetched so far is recorded as a string.
     */
    public void loadCombinePage(final Context ctx, final int categoryId, final ShopResourceListenerAdapter listener) {
        resourceCallback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each category gets its own cache key and its own daily refresh mark, so e.g. ids
                // 3 and 5 refresh separately.
                String cacheKey = "sp_key_shop_page_combine_2018_10_29_" + categoryId;
                String resJson = (String) SharedPrefsUtil.getValue(ctx, cacheKey, "");
                String bannersJson = (String) SharedPrefsUtil.getValue(ctx, "sp_key_shop_page_home_banner_2018_10_12", "");
                String foundMaxCategoryId = (String) SharedPrefsUtil.getValue(ctx, "sp_key_shop_page_combine_id_max_2018_11_19", "0");

                if (TextUtils.isEmpty(resJson)) {
                    notifyDefaultPlaceholders();
                }

                if (shouldRefreshToday(ctx, cacheKey) || TextUtils.isEmpty(resJson)) {
                    try {
                        resJson = shopRequester.fetchResourceList(ctx, categoryId);
                        if (!TextUtils.isEmpty(resJson)) {
                            SharedPrefsUtil.putValue(ctx, cacheKey, resJson);

                            // Stored "5" with categoryId 8 writes "8"; categoryId 3 leaves "5". A
                            // non-numeric stored value throws here, caught below after the package
                            // cache was already written.
                            int localCategoryId = Integer.valueOf(foundMaxCategoryId);
                            if (categoryId > localCategoryId) {
                                SharedPrefsUtil.putValue(ctx, "sp_key_shop_page_combine_id_max_2018_11_19", categoryId + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (shouldRefreshToday(ctx, "sp_key_shop_page_home_banner_2018_10_12") || TextUtils.isEmpty(bannersJson)) {
                    try {
                        bannersJson = shopRequester.fetchCombinList(ctx);
                        if (!TextUtils.isEmpty(bannersJson)) {
                            SharedPrefsUtil.putValue(ctx, "sp_key_shop_page_home_banner_2018_10_12", bannersJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<ShopHomePageBannerV2> banners = null;
                List<ShopResourcePackageV2> allPackages = null;
                try {
                    allPackages = filterValidPackages(parseHomeResources(resJson));
                    banners = parseHomeBanners(bannersJson);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onCombinedPackages(allPackages);
                    listener.onBanners(banners);
                }
            }
        }).start();
    }

    /**
     * Packages are read only from the cache written by loadCombinePage, with no network call and
     * no placeholders. An empty cache yields null packages; banners are still refreshed when
     * stale.
     */
    public void loadCachedCombinePage(final Context ctx, final int categoryId, final ShopResourceListenerAdapter listener) {
        resourceCallback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheKey = "sp_key_shop_page_combine_2018_10_29_" + categoryId;
                String resJson = (String) SharedPrefsUtil.getValue(ctx, cacheKey, "");
                String bannersJson = (String) SharedPrefsUtil.getValue(ctx, "sp_key_shop_page_home_banner_2018_10_12", "");

                if (shouldRefreshToday(ctx, "sp_key_shop_page_home_banner_2018_10_12") || TextUtils.isEmpty(bannersJson)) {
                    try {
                        bannersJson = shopRequester.fetchCombinList(ctx);
                        if (!TextUtils.isEmpty(bannersJson)) {
                            SharedPrefsUtil.putValue(ctx, "sp_key_shop_page_home_banner_2018_10_12", bannersJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<ShopHomePageBannerV2> banners = null;
                List<ShopResourcePackageV2> allPackages = null;
                try {
                    allPackages = filterValidPackages(parseHomeResources(resJson));
                    banners = parseHomeBanners(bannersJson);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onCombinedPackages(allPackages);
                    listener.onBanners(banners);
                }
            }
        }).start();
    }

    /**
     * Only category ids 4, 7, 9 and 16 have a cache key; any other id skips loading entirely but
     * still reaches updateNewTag and onCategoryPackages with null packages.
     */
    public void loadCategoryPage(final Context ctx, final int categoryId, final ShopCategoryListenerAdapter listener,
                                 final int page) {
        statusListener = listener;
        final String TAG = "ShopRequestResourceHelper";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheKey = null;
                if (categoryId == 4) {
                    // Pages are cached separately, e.g. page 2 of id 4 uses a key ending in
                    // "_page_2", with its own daily mark.
                    cacheKey = "sp_key_shop_page_filter_2018_3_11_page_" + page;
                } else if (categoryId == 7) {
                    cacheKey = "sp_key_shop_page_sticker_2018_3_11_page_" + page;
                } else if (categoryId == 9) {
                    cacheKey = "sp_key_shop_page_collageex_2018_3_11_page_" + page;
                } else if (categoryId == 16) {
                    cacheKey = "sp_key_shop_page_makeup_2018_3_11_page_" + page;
                }

                List<ShopResourcePackageV2> packages = null;

                if (!TextUtils.isEmpty(cacheKey)) {
                    String resJson = (String) SharedPrefsUtil.getValue(ctx, cacheKey, "");
                    // Placeholders are shown only for the first page, since later pages append to
                    // content already on screen.
                    if (page == 1 && TextUtils.isEmpty(resJson)) {
                        notifyPlaceholderPackages(categoryId);
                    }

                    if (shouldRefreshToday(ctx, cacheKey) || TextUtils.isEmpty(resJson)) {
                        try {
                            resJson = shopRequester.fetchShopList(ctx, categoryId, page);
                            if (!TextUtils.isEmpty(resJson)) {
                                SharedPrefsUtil.putValue(ctx, cacheKey, resJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // An empty resJson here triggers onProgress inside parseResourceList and
                        // yields null packages.
                        List<ShopResourcePackageV2> allPackages = parseResourceList(resJson, categoryId);
                        packages = assignCategory(categoryId, allPackages);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }

                // The new-tag check runs before onCategoryPackages, so listeners receive
                // onFinished first.
                updateNewTag(ctx, categoryId, packages, listener);
                if (listener != null) {
                    listener.onCategoryPackages(categoryId, packages);
                }
            }
        }, TAG).start();
    }

    /**
     * Returns null for empty input or a null parse result; otherwise the list is returned as
     * parsed, without filtering.
     */
    public List<ShopResourcePackageV2> parseHomeResources(String resJson) {
        if (!TextUtils.isEmpty(resJson)) {
            ShopHomeResourceResponse res = JsonUtil.fromJson(resJson, ShopHomeResourceResponse.class);
            if (res != null) {
                return res.getShopHomeResourceList();
            }
        }
        return null;
    }

    /**
     * The V3 response shape is tried first, and V2 is used only when V3 does not parse or reports
     * an unsuccessful connection. Non-empty JSON that fails both returns null without calling
     * onProgress.
     */
    public List<ShopResourcePackageV2> parseResourceList(String resourceList, int category) {
        if (!TextUtils.isEmpty(resourceList)) {
            ShopResourceResponseV3 responseV3 = JsonUtil.fromJson(resourceList, ShopResourceResponseV3.class);
            if (responseV3 != null && responseV3.isConnectSuccessful()) {
                return responseV3.getShoplist();
            }

            ShopResourceResponseV2 responseV2 = JsonUtil.fromJson(resourceList, ShopResourceResponseV2.class);
            if (responseV2 != null && responseV2.isConnectSuccessful()) {
                return responseV2.getShoplist();
            }
        } else if (statusListener != null) {
            statusListener.onProgress(category);
        }
        return null;
    }

    /**
     * Returns null for empty input or a null parse; no filtering is applied to banners.
     */
    public List<ShopHomePageBannerV2> parseHomeBanners(String resBanners) {
        if (!TextUtils.isEmpty(resBanners)) {
            ShopHomePageBannerResourceResponseV2 responseV2 = JsonUtil.fromJson(resBanners, ShopHomePageBannerResourceResponseV2.class);
            if (responseV2 != null) {
                return responseV2.getHomeBannersInfoList();
            }
        }
        return null;
    }

    /**
     * Builds a new list and leaves the input unchanged; packages without an index image URL are
     * always dropped. A null input gives null, while an all-filtered input gives an empty list.
     */
    public List<ShopResourcePackageV2> filterValidPackages(List<ShopResourcePackageV2> packages) {
        if (packages == null) return null;

        List<ShopResourcePackageV2> tmp = new ArrayList<>();
        for (ShopResourcePackageV2 pkg : packages) {
            if (TextUtils.isEmpty(pkg.getIndexImgUrl())) {
                continue;
            }

            //类别4始终保留，其余类别在 shouldHide 为真时跳过
            if (pkg.getCategory() == 4 || !ResourcePackageUtils.isAssetPackage(context, pkg)) {
                tmp.add(pkg);
            }
        }
        return tmp;
    }

    /**
     * Unlike filterValidPackages, the category argument is written into every package, including
     * those then dropped, and the keep-or-hide test uses that argument.
     */
    public List<ShopResourcePackageV2> assignCategory(int category, List<ShopResourcePackageV2> packages) {
        if (packages == null) return null;

        List<ShopResourcePackageV2> tmp = new ArrayList<>();
        for (ShopResourcePackageV2 pkg : packages) {
            pkg.setCategory(category);
            if (TextUtils.isEmpty(pkg.getIndexImgUrl())) {
                continue;
            }

            //类别4始终保留，其余类别在 shouldHide 为真时跳过
            if (category == 4 || !ResourcePackageUtils.isAssetPackage(context, pkg)) {
                tmp.add(pkg);
            }
        }
        return tmp;
    }

    /**
     * Returns true at most once per day for each key, because a true result stores today's date
     * under that key. Stored 20181012 and today 20181012 gives false; stored 20181012 and today
     * 20181013 gives true and stores 20181013. A null context returns false without touching
     * preferences.
     */
    public boolean shouldRefreshToday(Context ctx, String key) {
        boolean result = false;
        if (ctx == null) {
            return result;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();

        int dayOfMonth = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
        int oldDay = preferences.getInt(key, -1);
        if (dayOfMonth != oldDay) {
            result = true;
            editor.putInt(key, dayOfMonth);
            editor.apply();
        }
        return result;
    }

    /**
     * Reports whether the set of new-tagged titles changed since the last report for this
     * category. Stored "AB" and now "ABC" gives true, stores "ABC" and sets the "_enable" flag. An
     * unchanged string returns the stored flag, so a true stays true until something else clears
     * that key. With no new titles, newTag is false and nothing is stored.
     */
    private void updateNewTag(final Context ctx, int category, List<ShopResourcePackageV2> packages,
                              ShopCategoryListenerAdapter listener) {
        String allNewTitles = concatNewTitles(packages);

        String cacheKey = "spkey_shop_newtag_" + category;
        boolean newTag = false;
        if (!TextUtils.isEmpty(allNewTitles)) {
            newTag = !allNewTitles.equals(SharedPrefsUtil.getValue(ctx, cacheKey, ""));
            if (newTag) {
                SharedPrefsUtil.putValue(ctx, cacheKey, allNewTitles);
                SharedPrefsUtil.putValue(ctx, cacheKey + "_enable", newTag);
            } else {
                newTag = (boolean) SharedPrefsUtil.getValue(ctx, cacheKey + "_enable", false);
            }
        }

        if (listener != null) {
            listener.onFinished(category, newTag, cacheKey, allNewTitles);
        }
    }

    /**
     * Titles are joined with no separator, so titles "A" and "BC" give the same string as "AB" and
     * "C".
     */
    private String concatNewTitles(List<ShopResourcePackageV2> packages) {
        String allNewTitles = "";
        if (packages != null) {
            for (ShopResourcePackageV2 item : packages) {
                if (item.isNewTag()) {
                    allNewTitles += item.getTitle();
                }
            }
        }
        return allNewTitles;
    }

    /**
     * Four placeholder packages of the requested category are delivered through onResult.
     */
    private void notifyPlaceholderPackages(int category) {
        int cellCount = 4;
        List<ShopResourcePackageV2> packages = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; ++i) {
            ShopResourcePackageV2 item = new ShopResourcePackageV2();
            item.setCategory(category);
            item.initDefaultValues();

            packages.add(item);
        }
        if (statusListener != null) {
            try {
                // The 200 ms pause runs only when a listener is set and delays the worker thread
                // before the placeholders are delivered.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            statusListener.onResult(packages, category);
        }
    }

    /**
     * Twelve placeholders cycle through the four categories by index modulo four: indexes 0, 4 and
     * 8 get 4, indexes 1, 5 and 9 get 7, and so on. Each category gets three.
     */
    private void notifyDefaultPlaceholders() {
        int resultSize = 12;
        List<ShopResourcePackageV2> packages = new ArrayList<>(resultSize);
        int[] categories = {
                4,
                7,
                9,
                16,
        };
        int categoryCount = categories.length;
        for (int i = 0; i < resultSize; ++i) {
            ShopResourcePackageV2 item = new ShopResourcePackageV2();
            item.setCategory(categories[i % categoryCount]);
            item.initDefaultValues();

            packages.add(item);
        }

        if (resourceCallback != null) {
            resourceCallback.onPackages(packages);
        }
    }
}
