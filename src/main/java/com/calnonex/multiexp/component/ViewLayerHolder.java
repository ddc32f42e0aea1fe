/*
 * Mutable holder that pairs a view container with a bitmap and an enabled flag to satisfy the
 * layer-holder contract. The view group and bitmap can be replaced after construction. The enabled
 * flag is fixed by the constructor, because no setter changes it.
 */
package com.calnonex.multiexp.component;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.calnonex.component.base.component.layer.IViewLayerHolder;

public final class ViewLayerHolder implements IViewLayerHolder {
    private Bitmap bitmap;
    private boolean enabled;
    private ViewGroup viewGroup;

    /**
     * Stores the three values as given, with no null checks, so a null view group or bitmap is
     * returned unchanged by the getters.
     */
    public ViewLayerHolder(ViewGroup viewGroup, boolean enabled, Bitmap bitmap) {
        this.viewGroup = viewGroup;
        this.enabled = enabled;
        this.bitmap = bitmap;
    }

    @Override // com.calnonex.component.base.component.layer.IViewLayerHolder
    public ViewGroup getViewGroup() {
        return this.viewGroup;
    }

    @Override // com.calnonex.component.base.component.layer.IViewLayerHolder
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override // com.calnonex.component.base.component.layer.IViewLayerHolder
    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override // com.calnonex.component.base.component.layer.IViewLayerHolder
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override // com.calnonex.component.base.component.layer.IViewLayerHolder
    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
