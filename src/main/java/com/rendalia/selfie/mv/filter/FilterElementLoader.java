/*
 * Contract for taking bitmaps, as a whole array or one at an index, and exposing them as a list of
 * StaticElement.
 */
package com.rendalia.selfie.mv.filter;

import android.graphics.Bitmap;

import com.cydelor.mvengine.bean.StaticElement;

import java.util.List;

public interface FilterElementLoader {

    void setBitmaps(Bitmap[] bitmaps);

    void setBitmap(int index, Bitmap bitmap);

    List<StaticElement> getElements();
}
