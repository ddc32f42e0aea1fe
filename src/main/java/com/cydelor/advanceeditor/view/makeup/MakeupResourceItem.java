/*
 * Represents a makeup entry backed by a resource. It adds a source path, a thumbnail path and an
 * optional shop package to the base item. Every tag check reads its flag from that package and
 * returns false when no package is attached. The setters return the item, so calls can be chained
 * while building it.
 */
package com.cydelor.advanceeditor.view.makeup;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceeditor.AppResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

public class MakeupResourceItem extends MakeupItem{
    private String sourcePath = null;
    private String thumb = null;
    private ShopResourcePackageV2 resourcePackage = null;

    public MakeupResourceItem(Context context, String resPath) {
        super(context, resPath);
    }

    public void setResourcePackage(ShopResourcePackageV2 resourcePackage) {
        this.resourcePackage = resourcePackage;
    }

    public ShopResourcePackageV2 getResourcePackage(){
        return resourcePackage;
    }

    public boolean isNew(){
        if(resourcePackage == null) return false;
        return resourcePackage.isNewTag();
    }

    public boolean isHot(){
        if(resourcePackage == null) return false;
        return resourcePackage.isHotTag();
    }

    public boolean isLocked(){
        if(resourcePackage == null) return false;
        return resourcePackage.isResourceLocked();
    }

    public boolean isVideo() {
        if(resourcePackage == null) return false;
        return resourcePackage.isResourceVideo();
    }

    /**
     * Only consumption resources can need purchase. They need it when the resource dir is empty or
     * does not contain the product id followed by a separator, so a product id of 42 counts as
     * bought once the dir contains "42/".
     */
    public boolean isPurchaseRequired(){
        if(resourcePackage == null) return false;
        if(resourcePackage.isResourceConsumption()){
            String dir = AppResourcePaths.getResourceDir();
            return TextUtils.isEmpty(dir) || !dir.contains(resourcePackage.getProductId() + File.separator);
        }
        return false;
    }

    public MakeupResourceItem setSourcePath(String sourcePath){
        this.sourcePath = sourcePath;
        return this;
    }

    public MakeupResourceItem setName(String name){
        // Writes the inherited name field.
        this.name = name;
        return this;
    }

    public MakeupResourceItem setCategory(String category){
        this.category = category;
        return this;
    }

    public MakeupResourceItem setThumb(String thumb){
        this.thumb = thumb;
        return this;
    }

    public String getSourcePath(){
        return sourcePath;
    }

    public String getThumb() {
        return thumb;
    }
}
