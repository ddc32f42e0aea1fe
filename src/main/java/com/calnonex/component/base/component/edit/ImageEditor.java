/*
 * Declares an image editor built on BitmapPoolOwner that stacks bitmaps into layers, applies a
 * full transform in one call, and steps through undo and redo. applyTransform receives every
 * transform value together, so a caller cannot change only one of them. exportBitmap hands its
 * result to a Kotlin Function1 callback instead of returning it.
 */
package com.calnonex.component.base.component.edit;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.calnonex.component.base.BitmapPoolOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ImageEditor extends BitmapPoolOwner {

    void undo();

    void setScale(float scale);

    void applyLayers(Bitmap bitmap, Bitmap aperture, Bitmap mask);

    void applyTransform(Bitmap bitmap,
                        Bitmap mask,
                        Bitmap foreground,
                        Bitmap background,
                        float angle,
                        float scale,
                        float alpha,
                        int mode,
                        PointF translate,
                        boolean isHorizontalFlipped);

    void moveTo(PointF translate);

    void setListener(EditListener listener);

    void addLayer(LayerInfo layer);

    void exportBitmap(Function1<? super Bitmap, Unit> action);

    void setEditable(boolean editable);

    void redo();

    void refresh();

    void clear();
}
