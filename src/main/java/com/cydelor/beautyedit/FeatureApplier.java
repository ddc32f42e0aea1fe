package com.cydelor.beautyedit;

import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;

interface FeatureApplier {
    void applyFeature(FeatureInfo ft);

    void applyStyle(StyleInfo sty);

    void applyBitmap(Bitmap bitmap);
}
