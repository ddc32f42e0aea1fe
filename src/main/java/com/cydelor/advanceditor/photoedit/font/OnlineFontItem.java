/*
 * Wraps a downloadable font's ResourceInfo as a FontItem for the font list; with no Typeface and
 * never ready, it serves only as a thumbnail and download target until a local font replaces it.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.graphics.Typeface;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.ImageResizeUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class OnlineFontItem implements FontItem {
    private ResourceInfo resourceInfo = null;

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    /**
     * Determine whether it is a paid resource
     *
     * @return true: CONSUMPTION; false: FREE
     */
    public boolean isPaid() {
        return resourceInfo == null ? false : resourceInfo.isResourceConsumption();
    }

    @Override
    public String getName() {
        // Unlike the other getters this has no null check, so setResourceInfo must run first.
        return resourceInfo.getEventname();
    }

    @Override
    public String getThumbPath() {
      // The thumbnail URL gets a resize suffix for the screen width; without resource info this
      // returns null.
      return resourceInfo != null ? ImageResizeUtils.appendResizeSuffix(resourceInfo.getThumburl(), ScreenSizeUtil.getScreenWidth()) : null;
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
