/*
 * Provides static elements and receives their bitmaps, either as a whole array or one index at a
 * time.
 */
package com.rendalia.selfie.statictemplate.filter;

import android.graphics.Bitmap;

import com.cydelor.mvengine.bean.StaticElement;

import java.util.List;

public interface StaticFilterCallback {

    List<StaticElement> getElements();

    void setBitmaps(Bitmap[] bitmaps);

    void setBitmapAt(int pos, Bitmap bitmap);
}
