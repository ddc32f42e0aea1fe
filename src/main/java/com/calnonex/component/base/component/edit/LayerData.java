/*
 * Holds one layer's parent ViewGroup, visibility flag and bitmap as a LayerInfo. Visibility is
 * fixed at construction because there is no setter for it. The parent and bitmap can be replaced
 * later, and both are kept as plain references.
 */
package com.calnonex.component.base.component.edit;

import android.graphics.Bitmap;
import android.view.ViewGroup;

public final class LayerData implements LayerInfo {

    private ViewGroup parentGroup;

    private boolean visible;

    private Bitmap bitmap;

    public LayerData(ViewGroup parentGroup, boolean visible, Bitmap bitmap) {
        this.parentGroup = parentGroup;
        this.visible = visible;
        this.bitmap = bitmap;
    }

    @Override
    public ViewGroup getParentGroup() {
        return parentGroup;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setParentGroup(ViewGroup viewGroup) {
        this.parentGroup = viewGroup;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
