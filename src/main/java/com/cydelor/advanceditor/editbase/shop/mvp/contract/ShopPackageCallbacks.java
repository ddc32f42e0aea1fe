/*
 * Declares the callback that receives a loaded list of shop packages together with an int.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.contract;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopPackageCallbacks {
    public interface OnPackagesLoadedListener {
        void onPackagesLoaded(List<ShopResourcePackageV2> list, int i);
    }
}
