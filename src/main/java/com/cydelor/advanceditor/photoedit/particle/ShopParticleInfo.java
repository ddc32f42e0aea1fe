package com.cydelor.advanceditor.photoedit.particle;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

/** A particle effect the shop offers and that is downloaded before use; its shop entry is kept. */
public class ShopParticleInfo extends ParticleImageEditInfo {

    private ResourceInfo resourceInfo;

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    /** A resource unlocked by paying (the VIP type). */
    public boolean isPaid() {
        return resourceInfo != null && resourceInfo.isResourceConsumption();
    }
}
