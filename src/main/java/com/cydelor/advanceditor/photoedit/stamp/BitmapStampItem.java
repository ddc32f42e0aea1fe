/*
 * A canvas editor item that draws one bitmap through the item's transform matrix, clipped to the
 * item's view rectangle when there is one. Its width and height, including the text measurements,
 * are the bitmap's pixel size, and setTextSize does nothing. setFlip swaps the held bitmap for a
 * mirrored copy and recycles the old one. copy and clone both go through copyStamp, which builds a
 * new item around a copied bitmap and then calls copyStateTo to carry the base item state over.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cydelor.common.ui.editor.EditorItem;

import java.util.Objects;

public class BitmapStampItem extends EditorItem {
    /**
     * After construction this is never null, because the constructor rejects null and setBitmap
     * ignores it.
     */
    private Bitmap bitmap = null;
    /**
     * Anti-aliasing and bitmap filtering smooth the edges and pixels when the matrix scales or
     * rotates the bitmap.
     */
    private Paint paint = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning goes through copyStamp, so the clone gets its own copy of the bitmap.
        return copyStamp();
    }

    @Override
    public EditorItem copy() {
        return this.copyStamp();
    }

    public BitmapStampItem(Context context, Bitmap itemBitmap) {
        super(context);
        bitmap = Objects.requireNonNull(itemBitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public void setBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            bitmap = newBitmap;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restore pair keeps the clip from affecting anything drawn later on the same
        // canvas.
        canvas.save();
        RectF showRect = getViewRect();
        if (showRect != null) {
            canvas.clipRect(showRect);
        }
        canvas.drawBitmap(bitmap, getMatrix(), paint);
        canvas.restore();
    }

    @Override
    public void setTextSize(float textSize) {
    }

    @Override
    public void setFlip(boolean flipVertical, boolean flipHorizontal) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 about the bitmap's centre mirrors it in place. For example, with a 100x60
        // bitmap a horizontal flip pivots on x=50, so a pixel at x=10 moves to x=90. If both flags
        // are false the scale is 1,1 and the result is a plain copy.
        matrix.postScale(flipHorizontal?-1:1, flipVertical?-1:1, bitmapWidth/2.0f, bitmapHeight/2.0f);
        // The mirrored image always goes into a new ARGB_8888 bitmap of the same size, whatever
        // the source's config.
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        new Canvas(newBitmap).drawBitmap(bitmap, matrix, null);
        Bitmap oldBitmap = bitmap;
        bitmap = newBitmap;
        // The old bitmap is recycled; copies from copyStamp hold their own bitmap.
        oldBitmap.recycle();
    }

    @Override
    public int getTextWidth() {
        return this.getWidth();
    }

    @Override
    public int getTextHeight() {
        return this.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    public BitmapStampItem copyStamp() {
        // The new item gets its own copy of the bitmap, and the item state.
        BitmapStampItem newItem = new BitmapStampItem(this.getContext(), bitmap.copy(bitmap.getConfig(), true));
        copyStateTo(this, newItem);
        return newItem;
    }

    @Override
    public Bitmap toBitmap() {
        return bitmap;
    }
}
