package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * EventBus event: the lock of a shop package has been cleared.
 */
public class ClearLockEvent {

    private final ShopResourcePackageV2 resourcePackage;

    public ClearLockEvent(ShopResourcePackageV2 resourcePackage) {
        this.resourcePackage = resourcePackage;
    }

    public ShopResourcePackageV2 getResourcePackage() {
        return resourcePackage;
    }
}
