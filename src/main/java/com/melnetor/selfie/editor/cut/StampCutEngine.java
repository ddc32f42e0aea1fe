/*
 * Layers sticker and text widgets over the base engine's image, keeping both widget managers'
 * rects in step with its display matrix. Image or view-size changes rebuild imageRect; matrix
 * changes push the new rects and reposition widgets. Touches go first to an active eraser, then to
 * stickers, then to text, and an unconsumed touch deselects each layer. Drawing shows the base
 * image, then stickers, then text, unless editing is locked. Export draws the same layers into an
 * image-sized bitmap, and updateImage and commit discard all widgets.
 */
package com.melnetor.selfie.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.util.Logger;
import com.cydelor.advanceditor.photoedit.BaseEditEngine;
import com.cydelor.advanceditor.photoedit.stamp.eraser.StickEraserManager;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidget;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidgetManager;

import java.util.List;

/**
 *
 * 裁剪页面贴纸引擎
 *
 */
public class StampCutEngine extends BaseEditEngine {

    /**
     * Mirrors the flag passed to setEditLocked; while true, draw shows only the base image and
     * skips both widget layers.
     */
    private boolean editLocked = false;
    private StickEraserManager eraser;
    private boolean eraserActive = false;
    /**
     * Built in the field initializer, which runs after the base constructor returns, while
     * fontWidgets is built in the constructor body from the context argument.
     */
    private StickerCutWidgetManager stickerWidgets = new StickerCutWidgetManager(mContext);
    private FontCutWidgetManager fontWidgets;

    public StampCutEngine(Context context, EditManager editManager) {
        super(context, editManager);
        fontWidgets = new FontCutWidgetManager(context);
    }

    /**
     * Maps the image bounds into displayRect with centred aspect fit and hands the result to both
     * managers. For example, a 1000x500 image in a 500x500 display scales by 0.5 to 500x250 and is
     * centred at (0,125,500,375). Does nothing until both the display rect and the image exist.
     */
    private void refreshWidgetSize() {
        if ((displayRect == null) || getImage() == null) {
            Logger.debug("StampFontEditEngine", "refreshWidgetSize null ----->");

            return;
        }

        imageRect = new RectF(0, 0, getImage().getWidth(), getImage().getHeight());
        displayMatrix.reset();
        displayMatrix.setRectToRect(imageRect, displayRect, Matrix.ScaleToFit.CENTER);
        // Converts imageRect in place from bitmap coordinates to screen coordinates, which the
        // widget managers work in.
        displayMatrix.mapRect(imageRect);

        stickerWidgets.setImageRect(imageRect);
        stickerWidgets.setDisplayRect(displayRect);

        fontWidgets.setImageRect(imageRect);
        fontWidgets.setDisplayRect(displayRect);

        Logger.debug("StampFontEditEngine","refreshWidgetSize normal ----->");

    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Runs after the base handler, so the rects are rebuilt from whatever display state it
        // leaves.
        refreshWidgetSize();
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // A matrix arriving before the view size or image is known is dropped entirely, including
        // the base update.
        if ((displayRect == null) || getImage() == null) {
            return;
        }

        super.applyMatrix(matrix);
        stickerWidgets.setImageRect(imageRect);
        stickerWidgets.setDisplayRect(displayRect);
        // updateWidgets comes after both rects are set so widgets are repositioned against the
        // transformed image.
        stickerWidgets.updateWidgets();

        fontWidgets.setImageRect(imageRect);
        fontWidgets.setDisplayRect(displayRect);
        fontWidgets.updateWidgets();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getImage() == null) {
            return;
        }

        super.draw(canvas);
        if (!editLocked) {
            // While the eraser is active, its latest bitmap is copied into the current sticker
            // before drawing, so erased areas show on the same frame.
            if ((eraser != null) && eraserActive) {
                eraser.update();
                Bitmap stickerBitmap = eraser.getBitmap();
                if (stickerBitmap != null) {
                    stickerWidgets.getCurrentWidget().setBitmap(stickerBitmap);
                }
            }
            stickerWidgets.draw(canvas);
            // Text is drawn after stickers, so text widgets appear on top.
            fontWidgets.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An active eraser takes every touch, and no widget sees the event.
        if ((eraser != null) && eraserActive) {
            eraser.onTouchEvent(event);
            return true;
        }

        if (this.stickerWidgets.onTouchEvent(event)) {
            return true;
        }
        // The sticker layer is deselected before the text layer sees the event, so a touch that
        // only hits text still clears the sticker selection.
        setStickersSelected(false);

        if (this.fontWidgets.onTouchEvent(event)) {
            return true;
        }
        setFontSelected(false);
        return false;
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        Logger.info("StampFontEditEngine","updateImage start");
        // A null bitmap is rejected before any state changes, so existing widgets survive.
        if (bitmap == null) {
            return false;
        }
        super.updateImage(bitmap);
        // A new image discards all widgets on both layers before the rects are rebuilt for the new
        // size.
        stickerWidgets.clear();
        fontWidgets.clear();
        refreshWidgetSize();
        Logger.info("StampFontEditEngine","updateImage end");
        return true;
    }

    @Override
    public void setEditLocked(boolean z) {
        super.setEditLocked(z);
        editLocked = z;
    }

    /**
     * Returns a bitmap the size of the source image. The inverse display matrix maps the
     * screen-space imageRect back onto the full bitmap, so widgets positioned in screen
     * coordinates land at the matching image pixels.
     */
    @Override
    public Bitmap exportBitmap() {
        if (getImage() == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        displayMatrix.invert(matrix);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(getImage().getBitmap(), null, imageRect, null);

        // Both managers are deselected before drawing so the export shows them unselected; the
        // selection is not restored afterwards.
        stickerWidgets.setSelected(false, false);
        stickerWidgets.draw(canvas);

        fontWidgets.setSelected(false, false);
        fontWidgets.draw(canvas);

        return bitmap;
    }

    @Override
    public void translate(float dx, float dy) {
        // Moves only the widgets; the base image and display matrix are not changed.
        stickerWidgets.translate(dx, dy);
        fontWidgets.translate(dx, dy);
    }

    @Override
    public boolean hasWidgets() {
        return (stickerWidgets != null && stickerWidgets.getWidgetCount() > 0) || (fontWidgets != null && fontWidgets.getWidgetCount() > 0);
    }

    @Override
    public void commit() {
        // The base commit runs before the widgets are cleared.
        super.commit();
        stickerWidgets.clear();
        fontWidgets.clear();
    }

    @Override
    public void reset() {
        stickerWidgets.reset();
        fontWidgets.reset();
    }

    public boolean isEraserActive() {
        return eraserActive;
    }

    public void setStickersSelected(boolean isSelected) {
        // Passes the same flag for both arguments, whereas deselectAllStickers passes false then
        // true.
        stickerWidgets.setSelected(isSelected, isSelected);
    }

    public void deselectAllStickers() {
        stickerWidgets.setSelected(false, true);
    }

    public boolean addBitmapSticker(Bitmap bitmap) {
        return stickerWidgets.addSticker(bitmap);
    }

    public boolean addBitmapStickerAt(Bitmap bitmap, int index) {
        return stickerWidgets.addSticker(bitmap, index);
    }

    public boolean addStickWidget(StickWidget stickWidget) {
        if (stickWidget == null) {
            return false;
        }
        // Null is rejected here rather than passed to the manager; otherwise the widget is added
        // with a factor of 1.0F.
        return stickerWidgets.addWidget(stickWidget, 1.0F);
    }

    public void addSticker(int i, String url, Bitmap bitmap, int index) {
        stickerWidgets.addSticker(i, url, bitmap, index);
    }

    public int getStickerCount() {
        // Returns 0 rather than failing when the manager is null.
        if (stickerWidgets == null) {
            return 0;
        }
        return stickerWidgets.getWidgetCount();
    }

    public void setStickerListener(StickWidgetManager.StickWidgetListener stickerWidgetListener) {
        stickerWidgets.setListener(stickerWidgetListener);
    }

    public void setFontStickerListener(StickWidgetManager.StickWidgetListener stickerWidgetListener) {
        fontWidgets.setListener(stickerWidgetListener);
    }

    public void setFontListener(FontCutWidgetManager.FontListener fontListener) {
        fontWidgets.setFontListener(fontListener);
    }

    /**
     * Returns the live manager, so changes made through it affect what this engine draws and
     * exports.
     */
    public FontCutWidgetManager getFontManager() {
        return fontWidgets;
    }

    public StickerCutWidgetManager getStickerManager() {
        return stickerWidgets;
    }

    public void setFontSelected(boolean isSelected) {
        fontWidgets.setSelected(isSelected, isSelected);
    }

    /**
     * Null or empty text is refused. When a text widget is current, its text is replaced instead
     * of adding a new widget.
     */
    public boolean addText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (fontWidgets.getCurrentWidget() == null) {
            return fontWidgets.addText(text, 1.0F);
        }
        fontWidgets.getCurrentWidget().setText(text);
        return true;
    }

    public void setFontColor(int fontColor) {
        fontWidgets.setTextColor(fontColor);
    }

    public void setFontTypeface(Typeface typeface) {
        fontWidgets.setTypeface(typeface);
    }

    public int indexOfSticker(StickWidget stickWidget) {
        return stickerWidgets.indexOf(stickWidget);
    }

    public Bitmap  getStickerBitmap(int index){
        return stickerWidgets.getBitmap(index);
    }

    public void setStickerIndex(int index) {
        stickerWidgets.setCurrentIndex(index);
    }

    public void removeSticker(int index) {
        stickerWidgets.remove(index);
    }

    public void clearStickers() {
        stickerWidgets.removeAll();
    }

    public List<StickWidget> getStickers() {
        return stickerWidgets.getWidgets();
    }
}
