package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * EventBus event: a downloaded shop package has been deleted from the resource manager.
 */
public class ResourceDeletedEvent {

    private final ShopResourcePackageV2 resourcePackage;

    public ResourceDeletedEvent(ShopResourcePackageV2 resourcePackage) {
        this.resourcePackage = resourcePackage;
    }
}
