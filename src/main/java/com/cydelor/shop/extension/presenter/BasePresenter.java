/*
 * Shared base for the shop presenters. It holds the hosting Activity, the ShopApiManager from
 * getInstance() and a ShopResourceManager built on the application context, which subclasses use
 * for fetching, status lookups and filtering. It parses shop JSON into package lists: shop lists
 * come in two response shapes and home lists in one. It filters those lists for display and limits
 * refreshes to once per calendar day through the default SharedPreferences.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.common.utils.JsonUtil;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomeResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BasePresenter {
    protected ShopResourceManager resourceStore = null;
    protected ShopApiManager shopConfig = null;

    protected Activity activity = null;
    protected android.app.Dialog dialog = null;

    /**
     * Keeps the Activity for later context lookups and preference access, while the resource
     * manager is built on the application context only.
     */
    public BasePresenter(Activity context) {
        shopConfig = ShopApiManager.getInstance();
        this.activity = context;
        resourceStore = new ShopResourceManager(context.getApplicationContext());
    }

    /**
     * Returns true at most once per day for a given key and records that day.
     */
    public boolean checkAndStoreDay(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();

        // The day is the yyyyMMdd text parsed to an int, so two calls compare equal exactly when
        // they fall on the same calendar day in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        int day = Integer.valueOf(format.format(new Date(System.currentTimeMillis())));
        boolean newDay = false;
        // The default -1 never matches a date, so the first call for a key always returns true.
        if (day != preferences.getInt(key, -1)) {
            editor.putInt(key, day);
            // apply() writes asynchronously, but the in-memory preferences update at once, so a
            // second call right after this one already sees today and returns false.
            editor.apply();
            newDay = true;
        }
        return newDay;
    }

    public List<ShopResourcePackageV2> parseShopList(String jsonString) {
        List<ShopResourcePackageV2> packageList = null;
        if (!TextUtils.isEmpty(jsonString)) {
            // Tries the V3 response shape first; the same text is parsed as V2 only if that parse
            // yields null or reports no successful connection.
            ShopResourceResponseV3 baseShopPackageResponse = JsonUtil.fromJson(jsonString,
                    ShopResourceResponseV3.class);
            if (baseShopPackageResponse != null && baseShopPackageResponse.isConnectSuccessful()) {
                packageList = baseShopPackageResponse.getShoplist();
            } else {
                ShopResourceResponseV2 shopPackageResponse = JsonUtil.fromJson(jsonString,
                        ShopResourceResponseV2.class);
                if (shopPackageResponse != null && shopPackageResponse.isConnectSuccessful()) {
                    packageList = shopPackageResponse.getShoplist();
                }
            }
        }
        // Null when the input is empty or neither shape parses as a successful response;
        // filterDisplayable and filterRecommended both pass a null list through as null.
        return packageList;
    }

    public List<ShopResourcePackageV2> parseHomeList(String jsonString) {
        List<ShopResourcePackageV2> packageList = null;
        if (!TextUtils.isEmpty(jsonString)) {
            // Home lists have a single response shape with no success flag, so any non-null parse
            // yields its list, which may itself be null.
            ShopHomeResourceResponse response = JsonUtil.fromJson(jsonString, ShopHomeResourceResponse.class);
            if (response != null) {
                packageList = response.getShopHomeResourceList();
            }
        }
        return packageList;
    }

    /**
     * Returns a new list holding only packages that are not asset packages, have status 2 and have
     * a non-empty index image URL; null input gives null, and an input where every package is
     * rejected gives an empty list.
     */
    public List<ShopResourcePackageV2> filterDisplayable(List<ShopResourcePackageV2> srcList) {
        if (srcList == null) {
            return null;
        }
        List<ShopResourcePackageV2> destList = new ArrayList<ShopResourcePackageV2>();
        for (ShopResourcePackageV2 resourcePackage : srcList) {
            if (ResourcePackageUtils.isAssetPackage(activity.getApplicationContext(),
                    resourcePackage)) {
                continue;
            }
            // only packages with status 2 are shown
            if (resourceStore.getStatus(activity.getApplicationContext(),
                    resourcePackage) != 2) {
                continue;
            }
            if (TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
                continue;
            }
            destList.add(resourcePackage);
        }
        return destList;
    }
}
