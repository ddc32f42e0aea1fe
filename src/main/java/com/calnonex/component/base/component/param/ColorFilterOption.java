/*
 * Redeclares EditOption's label and preview bitmap getters and adds nothing else.
 */
package com.calnonex.component.base.component.param;

import android.graphics.Bitmap;

public interface ColorFilterOption extends EditOption{

    @Override
    String getLabel();

    @Override
    Bitmap getPreviewBitmap();
}
