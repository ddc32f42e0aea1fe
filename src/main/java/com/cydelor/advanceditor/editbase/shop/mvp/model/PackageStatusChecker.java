/*
 * Reports a status code for one shop package. A package whose id is a key in the static
 * readyPackages map gets 1. Otherwise ShopResourcePaths.getPackageStatus decides, and it returns
 * only 2 or 0.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供资源包的状态
 */
public class PackageStatusChecker {
    public static Map<Integer, Object> readyPackages = new HashMap<>();
    public static Map<Integer, Object> loadingPackages = new HashMap<>();

    private Context context = null;

    public PackageStatusChecker(Context _context) {
        context = _context;
    }

    // 获取指定id的资源包状态
    public int getStatus(Context context, ShopResourcePackageV2 shopRes) {
        // The readyPackages check runs first, so 1 takes priority over the order-list result. The
        // context argument is used here, not the one stored by the constructor.
        if (readyPackages.containsKey(shopRes.getId())) {
            return 1;
        }
        return ShopResourcePaths.getPackageStatus(context, shopRes);
    }
}
