/*
 * Redeclares EditOption's foreground bitmap, description and scale getters without adding any
 * members.
 */
package com.calnonex.component.base.component.param;

import android.graphics.Bitmap;

public interface ImageOption extends EditOption{

    @Override
    Bitmap getForegroundBitmap();

    @Override
    String getDescription();

    @Override
    float getScale();
}
