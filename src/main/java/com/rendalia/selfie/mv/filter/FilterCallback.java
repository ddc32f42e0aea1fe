/*
 * Lets a filter component set bitmaps one at a time by index or all at once, and fetch its
 * StaticElement list.
 */
package com.rendalia.selfie.mv.filter;

import android.graphics.Bitmap;

import com.cydelor.mvengine.bean.StaticElement;

import java.util.List;

public interface FilterCallback {
    public void setBitmapAt(int index, Bitmap imgBitmap);

    public void setBitmaps(Bitmap[] imgBitmaps);

    public List<StaticElement> getStaticElements();
}
