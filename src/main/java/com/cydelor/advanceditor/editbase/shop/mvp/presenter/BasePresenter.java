/*
 * Shared base for the shop presenters. Each instance holds the ShopApi singleton, the activity and
 * a PackageStatusChecker. Subclasses call refreshDailyFlag with a per-category key to decide
 * whether to refetch. They then hand the cached or fetched JSON to parseShopList.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.shop.ShopApi;
import com.cydelor.advanceditor.editbase.shop.mvp.model.PackageStatusChecker;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV3;
import com.cydelor.common.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BasePresenter {
    protected PackageStatusChecker model = null;
    protected ShopApi shopManager;
    protected Activity activity = null;
    protected Dialog dialog = null;

    public BasePresenter(Activity activity) {
        shopManager = ShopApi.getInstance();
        this.activity = activity;
        // The checker is built from the application context, while the activity itself is kept for
        // preferences and status lookups.
        model = new PackageStatusChecker(activity.getApplicationContext());
    }

    /**
     * Stores today's date under the given key and tells whether it differed from the stored one.
     */
    public boolean refreshDailyFlag(String spKey) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = share.edit();

        // The day is formatted in the default time zone as yyyyMMdd and parsed as an eight-digit
        // int, so any change of calendar day, including a clock moved back, compares unequal.
        int nowDay = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
        boolean update = false;
        // -1 is never a date, so the first call for a key always reports a change.
        if (nowDay != share.getInt(spKey, -1)) {
            update = true;
            editor.putInt(spKey, nowDay);
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // second call the same day already returns false.
            editor.apply();
        }

        return update;
    }

    /**
     * Tries the V3 response shape first and falls back to V2 only when V3 parses to null or
     * reports an unsuccessful connection. Returns null for null or empty input, or when neither
     * shape succeeds.
     */
    public List<ShopResourcePackageV2> parseShopList(String response) {
        ShopResourceResponseV3 shopList3 = null;
        if (!TextUtils.isEmpty(response)) {
            shopList3 = JsonUtil.fromJson(response, ShopResourceResponseV3.class);
            if (shopList3 != null && shopList3.isConnectSuccessful()) {
                return shopList3.getShoplist();
            }

            ShopResourceResponseV2 shopList2 = JsonUtil.fromJson(response, ShopResourceResponseV2.class);
            if (shopList2 != null && shopList2.isConnectSuccessful()) {
                return shopList2.getShoplist();
            }
        }
        return null;
    }
}
