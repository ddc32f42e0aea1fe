/*
 * Extends the photo edit engine with a FontControlLayer of text stickers drawn over the edited
 * bitmap. Whenever the display size, image or transform changes, the bitmap's bounds are mapped
 * into the display rect and passed to the layer as its container and content rects, so stickers
 * follow the image on screen. Touches go to the layer first. Text goes to the selected sticker or
 * a new one, while colour, typeface and the effect listener go to the layer's own setters.
 * createSnapshot renders bitmap plus stickers at the bitmap's own pixel size.
 */
package com.cydelor.advanceditor.photoedit.font.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.enhance2.StickManager;
import com.cydelor.advanceditor.photoedit.font.FontControlLayer;

public class FontEditEngine extends PhotoEditEngine {
    private FontControlLayer fontWidget;

    /**
     * Mirrors preview mode; while true, draw shows only the base image.
     */
    private boolean          hidden = false;

    public FontEditEngine(Context context, EditManager controlManager) {
        super(context, controlManager);
        fontWidget = new FontControlLayer(context);
    }

    private void refreshWidgetSize() {
        if (dispRect == null || getEditBitmap() == null) {
            LogUtil.logVerbose("FontEditEngine", "refreshWidgetSize null ----->");
            return;
        }

        // matrix is rebuilt from scratch to fit the bitmap centred in dispRect, and imageRect is
        // mapped through it to become the image's on-screen bounds. E.g. a 1000x500 bitmap in a
        // display rect 0,0 to 500,500 scales by 0.5 and shifts down 125, giving 0,125 to 500,375.
        imageRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());
        matrix.reset();
        matrix.setRectToRect(imageRect, dispRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect);

        fontWidget.setContainerRect(imageRect);
        fontWidget.setContentRect(dispRect);
        LogUtil.logVerbose("FontEditEngine", "refreshWidgetSize normal ----->");
    }

    @Override
    public void setDispViewSize(int width, int height) {
        super.setDispViewSize(width, height);
        refreshWidgetSize();
    }

    @Override
    public void applyTransform(Matrix displayMatrix) {
        if (dispRect == null || getEditBitmap() == null) {
            return;
        }

        // The base transform runs first so the rects passed next are the ones it leaves, then
        // every sticker matrix is resynced.
        super.applyTransform(displayMatrix);

        fontWidget.setContainerRect(imageRect);
        fontWidget.setContentRect(dispRect);
        fontWidget.syncAllMatrices();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // Synchronized on the engine like updateImage, so an image swap cannot run in the middle
        // of a frame.
        if (getEditBitmap() == null) {
            return;
        }
        super.draw(canvas);
        if (!hidden) {
            fontWidget.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the layer does not consume the touch, all stickers are deselected and false is
        // returned.
        if (!fontWidget.onTouchEvent(event)) {
            setWidgetEditable(false);
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        LogUtil.logError("FontEditEngine", "updateImage start");
        if (bitmap == null) {
            return false;
        }
        super.updateImage(bitmap);
        fontWidget.syncAllMatrices();// Make sure to update the control
        // Runs after the base update so the rects are rebuilt for the new bitmap's size.
        refreshWidgetSize();
        LogUtil.logError("FontEditEngine", "updateImage end");
        return true;
    }

    /**
     * Set preview mode
     */
    @Override
    public void setPreviewMode(boolean preview) {
        super.setPreviewMode(preview);
        hidden = preview;
    }

    /**
     * Shot
     */
    @Override
    public Bitmap createSnapshot() {
        if (getEditBitmap() == null) {
            return null;
        }
        int width = getEditBitmap().getWidth();
        int height = getEditBitmap().getHeight();
        Bitmap result = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);
        // The canvas uses the inverse of matrix, so on-screen coordinates land on bitmap pixels
        // and screen-space stickers end up at matching image positions. In the example above the
        // inverse shifts up 125 and scales by 2, turning 0,125 to 500,375 back into 0,0 to
        // 1000,500.
        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        canvas.setMatrix(inverse);
        canvas.drawBitmap(getEditBitmap().getBitmap(), null, imageRect, null);
        // Stickers are drawn in their unselected state, and they stay deselected after the
        // snapshot.
        fontWidget.setSelectedState(false, false);
        fontWidget.draw(canvas);
        return result;
    }

    @Override
    public void onTouchMove(float currentX, float currentY) {
        fontWidget.setScaleAll(currentX, currentY);
    }

    @Override
    public boolean isTouchable() {
        // Touchable only while the layer holds at least one sticker.
        return fontWidget != null && fontWidget.getCount() > 0;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        fontWidget.syncAllMatrices();
    }

    @Override
    public void onDetach() {
        fontWidget.releaseAll();
    }

    /**
     * Set zoomable, rotatable, editable, etc
     */
    public void setWidgetEditable(boolean editable) {
        fontWidget.setSelectedState(editable, editable);
    }

    /**
     * Set the text
     */
    public boolean setText(String text) {
        // Empty or null text is refused. Without a selected sticker, a new one is added at scale
        // 1.0 and the layer's result is returned; otherwise the selected sticker's text is
        // replaced.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (fontWidget.getSelected() == null) {
            return fontWidget.addTextSticker(text, 1.0f);
        } else {
            fontWidget.getSelected().setText(text);
            return true;
        }
    }

    /**
     * Set the text color
     */
    public void setTextColor(int color) {
        fontWidget.setSelectedAlpha(color);
    }

    /**
     * Set the font
     */
    public void setTypeface(Typeface typeface) {
        fontWidget.setSelectedTypeface(typeface);
    }

    /**
     * Sets the special effect control listener
     */
    public void setTextEffect(StickManager.StickManagerListener listener) {
        fontWidget.setListener(listener);
    }
}
