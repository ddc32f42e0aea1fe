/*
 * Adapts FaceDecorator to both FaceProcessor and FeatureApplier. processBitmap must come first,
 * because it creates the decorator and getFaceRect and updateFaceInfo use it without a null check.
 * The inherited ready flag goes false on creation and on reset, and becomes true only when
 * getFaceRect detects a rect.
 */
package com.cydelor.beautyedit;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.advanceditor.editbase.a.FaceProcessor;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;
import com.cydelor.beautyedit.makeup.FaceDecorator;

public class FaceDecoratorProcessor extends FaceProcessor implements FeatureApplier {

    private FaceDecorator decorator;

    @Override
    public void processBitmap(Bitmap bitmap) {
        // The first call builds a decorator from the bitmap. Later calls only replace its image
        // and leave ready as it was.
        if ( this.decorator == null ) {
            this.decorator = new FaceDecorator(bitmap);
            ready = false;
        } else {
            this.decorator.setImage(bitmap);
        }
    }

    @Override
    public Rect getFaceRect() {
        Rect result = this.decorator.detectFaceRect();
        ready =  ( result != null );
        return result;
    }

    @Override
    public void updateFaceInfo(FaceInfo faceInfo) {
        this.decorator.setFaceInfo(faceInfo);
    }

    @Override
    public void reset() {
        if ( this.decorator != null ) {
            this.decorator.release();
            ready = false;
            this.decorator = null;
        }
    }

    @Override
    public boolean hasFace() {
        // True whenever a decorator exists, even when detection has not run yet or has found
        // nothing.
        return this.decorator != null;
    }

    @Override
    public void applyBitmap(Bitmap bitmap) {
        // After reset has cleared the decorator, these apply calls are silent no-ops until
        // processBitmap runs again.
        if (this.decorator != null) {
            this.decorator.applyEffect(bitmap);
        }
    }

    @Override
    public void applyFeature(FeatureInfo ft) {
        if (this.decorator != null) {
            this.decorator.setFeature(ft);
        }
    }

    @Override
    public void applyStyle(StyleInfo sty) {
        if (this.decorator != null) {
            this.decorator.setStyle(sty);
        }
    }
}
