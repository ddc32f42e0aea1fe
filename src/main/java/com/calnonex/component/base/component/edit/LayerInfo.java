package com.calnonex.component.base.component.edit;

import android.graphics.Bitmap;
import android.view.ViewGroup;

/** A layer an editor stacks: its bitmap, the group it is drawn in, and whether it shows. */
public interface LayerInfo {
    ViewGroup getParentGroup();

    void setParentGroup(ViewGroup viewGroup);

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    boolean isVisible();
}
