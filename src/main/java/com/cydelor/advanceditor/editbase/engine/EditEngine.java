/*
 * Contract for an engine that renders and edits the image held by an EditManager session. It
 * covers display sizing and transform, drawing to a Canvas, touch input, replacing the image,
 * preview mode, snapshots, and teardown.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.edit.EditBitmap;

public interface EditEngine {

    EditManager getSession();

    void setDispViewSize(int width, int height);

    void applyTransform(Matrix transform);

    void draw(Canvas g);

    boolean onTouchEvent(MotionEvent event);

    void onTouchMove(float x, float y);

    boolean updateImage(Bitmap bmp);

    void setPreviewMode(boolean preview);

    void onDetach();

    Bitmap createSnapshot();

    EditBitmap getEditBitmap();

    boolean isTouchable();

    Matrix getMatrix();

    void invalidate();

}
