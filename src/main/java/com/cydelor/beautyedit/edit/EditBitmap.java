package com.cydelor.beautyedit.edit;

import android.graphics.Bitmap;

/**
 * The image being edited. It keeps the image it was made with, which preview mode shows and reset
 * brings back.
 */
public class EditBitmap {
    private Bitmap original;
    private Bitmap bitmap;
    private boolean previewMode = false;

    public EditBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.original = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getBitmap() {
        return previewMode ? original : bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /** Puts the image it was made with back in place of the edited one. */
    public void reset() {
        if (original != null && !original.isRecycled()) {
            bitmap = original.copy(original.getConfig(), true);
        }
    }

    public void recycle() {
        if (bitmap != null && bitmap != original && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (original != null && !original.isRecycled()) {
            original.recycle();
        }
        bitmap = null;
        original = null;
    }
}
