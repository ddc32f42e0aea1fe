package com.calnonex.component.base.component.edit;

import android.graphics.Point;

/** Events of an ImageEditor's render. */
public interface EditListener {
    void onLayerAdded();

    void onRenderPrepared();

    void onFrameSizeChanged(Point size);
}
