/*
 * Extends PhotoEditEngine with stamp stickers held by a StickManager and an erase session backed
 * by StickEraserManager. Layout changes refit the edit bitmap into the display rect and pass that
 * rect to the stamps. draw paints the base image and then the stamps; while eraser mode is on, it
 * first recomposes the eraser output and puts it on the selected stamp. Touches go to the eraser
 * while it is active and otherwise to the stamps, and setEraserMode(true) seeds the eraser from
 * the selected stamp's bitmap and matrix.
 */
package com.cydelor.advanceditor.photoedit.stamp.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.enhance2.StickManager;
import com.cydelor.advanceditor.photoedit.enhance2.StickWidget;
import com.cydelor.advanceditor.photoedit.stamp.brush.StickEraserManager;

public class StampEditEngine extends PhotoEditEngine {
    private StickManager stampManager;
    private StickEraserManager eraserManager;
    /**
     * Mirrors preview mode; while true, draw shows only the base image without stamps.
     */
    private boolean paused = false;
    private boolean eraserMode = false;

    public StampEditEngine(Context context, EditManager iManage) {
        super(context, iManage);

        stampManager = new StickManager(this.context);
    }

    /**
     * Fits the edit bitmap's rect into dispRect, centered with its aspect kept, and maps imageRect
     * into display coordinates so the stamps share the image's screen space. For example, a
     * 1000x500 image in a 500x500 view becomes (0,125)-(500,375).
     */
    private void refreshWidgetSize() {
        if (dispRect != null && getEditBitmap() != null) {
            imageRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());


            matrix.reset();
            matrix.setRectToRect(imageRect, dispRect, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(imageRect);

            stampManager.setContentRect(imageRect);
            stampManager.setContainerRect(dispRect);

            LogUtil.logVerbose("StampEditEngine", "refreshWidgetSize normal ----->");
        } else {
            LogUtil.logVerbose("StampEditEngine", "refreshWidgetSize null ----->");
        }
    }


    @Override
    public void setDispViewSize(int viewWidth, int viewHeight) {
        super.setDispViewSize(viewWidth, viewHeight);

        refreshWidgetSize();
    }

    @Override
    public void applyTransform(Matrix concatMatrix) {
        // Without a view size or an image there is nothing to place, so the transform is skipped
        // entirely.
        if (dispRect != null && getEditBitmap() != null) {
            super.applyTransform(concatMatrix);

            stampManager.setContentRect(imageRect);
            stampManager.setContainerRect(dispRect);
            stampManager.syncAllMatrices();
        }

    }


    @Override
    public synchronized void draw(Canvas canvas) {
        if (getEditBitmap() == null) {
            return;
        }

        super.draw(canvas);

        if (!paused) {
            if (null != eraserManager && eraserMode) {
                // Recomposed on every frame so each new stroke shows at once; the selected stamp
                // receives a fresh copy of the output.
                eraserManager.composeResult();
                Bitmap ah = eraserManager.getOutBitmap();
                if (null != ah) {
                    stampManager.getSelected().setBitmap(ah);
                }
            }
            stampManager.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While erasing, every event goes to the eraser and is reported handled, so the stamps
        // receive no touches.
        if (null != eraserManager && eraserMode) {
            eraserManager.onTouchEvent(event);
            return true;
        }

        if (!stampManager.onTouchEvent(event)) {

            // A touch the stamps don't take calls setEditing(false) and is handed back to the
            // caller.
            setEditing(false);

            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        LogUtil.logError("StampEditEngine", "updateImage start");

        if (bitmap == null) {
            return false;
        }

        super.updateImage(bitmap);

        // Existing stamps were placed in the old image's display rect, so they are removed and the
        // rect is recomputed for the new image.
        stampManager.clear();
        refreshWidgetSize();

        LogUtil.logError("StampEditEngine", "updateImage end");

        return true;
    }

    @Override
    public void setPreviewMode(boolean preview) {
        super.setPreviewMode(preview);
        paused = preview;
    }

    @Override
    public Bitmap createSnapshot() {
        if (getEditBitmap() == null) {
            return null;
        }

        int width = getEditBitmap().getWidth();
        int height = getEditBitmap().getHeight();
        // The snapshot is at the edit bitmap's pixel size; the inverted display matrix on the
        // canvas turns the display-space imageRect and stamp positions back into those pixels.
        Bitmap result = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);

        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        canvas.setMatrix(inverse);
        canvas.drawBitmap(getEditBitmap().getBitmap(), null, imageRect, null);

        // Same call as setEditing(false), made before the stamps are drawn into the snapshot.
        stampManager.setSelectedState(false, false);
        stampManager.draw(canvas);

        return result;
    }

    @Override
    public void onTouchMove(float distanceDiff, float angleDiff) {
        stampManager.setScaleAll(distanceDiff, angleDiff);
    }

    @Override
    public boolean isTouchable() {
        return stampManager != null && stampManager.getCount() > 0;
    }

    @Override
    public void invalidate() {
        super.invalidate();

        stampManager.clear();
    }

    @Override
    public void onDetach() {
        stampManager.releaseAll();
    }

    /////////////////////////////////////
    // Brush Operator
    /////////////////////////////////////
    public void setEraserMode(boolean enable) {
        // Enabling seeds the eraser from the selected stamp; disabling drops its bitmaps and
        // leaves whatever bitmap the stamp last received.
        eraserMode = enable;
        if (enable) {
            prepareEraser();
        } else {
            if (null != eraserManager) {
                eraserManager.reset();
            }
        }
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    private void prepareEraser() {
        if (eraserManager == null) {
            eraserManager = new StickEraserManager(context);
        }

        // The manager is reused across sessions but re-initialized here from the current stamp, so
        // each session starts with a blank mask.
        Bitmap bitmap = stampManager.getSelected().getBitmap();
        if (bitmap != null) {
            eraserManager.init(bitmap, stampManager.getSelected().getMatrix());
        }
    }

    public void setBrushStyle(boolean eraser) {
        if (null != eraserManager) {
            eraserManager.setBrushEnabled(eraser);
        }
    }

    public void applyEraser() {
        if (null != eraserManager) {
            // Puts the copy taken at init back on the stamp, replacing the erased bitmaps set
            // during draw; the editor calls this on cancel.
            Bitmap bitmap = eraserManager.getSrcBitmap();
            if (bitmap != null) {
                stampManager.getSelected().setBitmap(bitmap);
            }
        }
    }

    public void setBrushSize(float size) {
        if (null != eraserManager) {
            eraserManager.setBrushScale(size);
        }
    }


    public void setEditing(boolean editing) {
        stampManager.setSelectedState(editing, editing);
    }

    public void clearSelection() {
        stampManager.setSelectedState(false, true);
    }

    public boolean addImage(Bitmap bitmap) {
        if (null == bitmap) return false;

        float density = context.getResources().getDisplayMetrics().density;
        // Stamps narrower than 250 px get half the density and wider ones a quarter; at density 3,
        // widths 200 and 300 give 1.5 and 0.75.
        float scale = bitmap.getWidth() < 250 ? density / 2.f : density / 4.f;

        return stampManager.addBitmapSticker(bitmap, scale);
    }

    public boolean addStamp(StickWidget stampWidget) {
        if (stampWidget == null) {
            return false;
        }

        return stampManager.addSticker(stampWidget, 1.0f);
    }

    public int getStampCount() {
        if (stampManager == null) {
            return 0;
        }

        return stampManager.getCount();
    }

    public void setStampListener(StickManager.StickManagerListener listener) {
        stampManager.setListener(listener);
    }

    public int indexOfStamp(StickWidget widget) {
        return stampManager.indexOf(widget);
    }

}
