/*
 * Declares one callback that receives a ShopResourcePackageV2.
 */
package com.cydelor.shop.model;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public interface ShopActionListener {

    void onResourcePackage(ShopResourcePackageV2 resourcePackage);

}
