package com.calnonex.component.base.component.layer;

import android.graphics.Bitmap;
import android.view.ViewGroup;

/**
 * A layer's view host, its bitmap and whether the layer is enabled.
 */
public interface IViewLayerHolder {

    ViewGroup getViewGroup();

    void setViewGroup(ViewGroup viewGroup);

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    boolean isEnabled();
}
