/*
 * Graffiti pack described by a ResourceInfo instead of local files. It reads no config and yields
 * no bitmaps. Its name, thumbnail URL and consumption flag come from the info set after
 * construction.
 */
package com.cydelor.advanceditor.photoedit.graffiti.source;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.ImageResizeUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class ResourceGraffiti extends GraffitiSource {

    public ResourceGraffiti(Context context, String path) {
        super(context, path);
    }

    private ResourceInfo info = null;

    public void setInfo(ResourceInfo info) {
        this.info = info;
    }

    public ResourceInfo getInfo() {
        return info;
    }

    public boolean isConsumable() {
        // Without info the pack counts as not consumable.
        return info == null ? false : info.isResourceConsumption();
    }

    @Override
    protected void loadConfig() {
    }

    @Override
    public Bitmap[] loadBitmaps() {
        return new Bitmap[0];
    }

    @Override
    public String getName() {
        return info.getEventname();
    }

    @Override
    public String getPath() {
        // There are no local files, so no path is reported.
        return null;
    }

    @Override
    public String getThumbnailPath() {
        // The thumbnail URL gets a resize suffix for the screen width, and it is null while no
        // info is set.
        return info != null ? ImageResizeUtils.appendResizeSuffix(info.getThumburl(), ScreenSizeUtil.getScreenWidth()) : null;
    }
}
