/*
 * Places a menu icon at an anchor on a widget's box. setSize turns the anchor's ratios into local
 * points, mapPoints or updateBounds moves them through the widget matrix, and draw and hitTest use
 * the resulting top-left offset. setSize must run before draw because it creates the matrix. Menus
 * compare equal by type and anchor.
 */
package com.cydelor.advanceditor.photoedit.enhance2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class EnhanceMenu {

    private StickEnhance.Locations location;
    private Bitmap bitmap = null;
    // enhance type
    private int type;
    // points
    private float[] anchor = new float[2];
    private float[] mappedAnchor = new float[2];
    private float[] offset = new float[2];
    private float[] mappedOffset = new float[2];
    private float[] halfSize = new float[2];
    private float[] mappedHalfSize = new float[2];
    // bounds
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    // matrix
    private Matrix matrix;

    public EnhanceMenu(int type, StickEnhance.Locations pos, Bitmap bm) {
        this.type = type;
        this.location = pos;
        this.bitmap = bm;
    }

    /**
     * Example: anchor ratios 1 and 0 on a 200 by 100 box give anchor (200, 0), offset (0, 100) and
     * half-size (100, 50). A 40 by 40 icon then has its top-left at (180, -20), which centres it
     * on the anchor.
     */
    public void setSize(float width, float height) {
        // compute anchor
        anchor[0] = location.ratioX * width;
        anchor[1] = location.ratioY * height;
        // compute offset
        offset[0] = (1.0f - location.ratioX) * width;
        offset[1] = (1.0f - location.ratioY) * height;
        // compute half-size
        halfSize[0] = width / 2.0f;
        halfSize[1] = height / 2.0f;

        matrix = new Matrix();

        if (bitmap != null) {
            // compute offset
            offsetX = anchor[0] - (bitmap.getWidth() / 2.0f);
            offsetY = anchor[1] - (bitmap.getHeight() / 2.0f);
        }
    }


    /**
     * Maps the menu points through the given matrix.
     */
    public void mapPoints(Matrix matrix) {
        matrix.mapPoints(mappedAnchor, anchor);
        matrix.mapPoints(mappedOffset, offset);
        matrix.mapPoints(mappedHalfSize, halfSize);
    }

    /**
     * Update location for menu by matrix.
     */
    public void updateBounds(Matrix matrix, float scale) {
        mapPoints(matrix);

        if (bitmap != null) {
            // compute offset
            offsetX = mappedAnchor[0] - ((bitmap.getWidth() / scale) / 2.0f);
            offsetY = mappedAnchor[1] - ((bitmap.getHeight() / scale) / 2.0f);
        }
    }

    /**
     * The hit area is the icon rectangle placed at the offset times scale and grown by
     * touchPadding on every side; a menu without a bitmap is never hit.
     */
    public boolean hitTest(float x, float y, float scale, int touchPadding) {
        if (bitmap == null) {
            return false;
        }
        // compute bounds
        RectF bounds = new RectF(offsetX * scale - touchPadding,
                offsetY * scale - touchPadding,
                offsetX * scale + bitmap.getWidth() + touchPadding,
                offsetY * scale + bitmap.getHeight() + touchPadding);
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas, float scale, double radian) {
        if (bitmap == null) {
            return;
        }
        // draw enhance
        matrix.setScale(scale, scale);

        matrix.postTranslate(offsetX, offsetY);
        if (radian != 0.0) {
            matrix.postRotate((float) radian, mappedAnchor[0], mappedAnchor[1]);
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Drops the bitmap reference without calling Bitmap.recycle; afterwards draw and hitTest do
     * nothing.
     */
    public void recycle() {
        bitmap = null;
    }

    /** A menu of the same type, anchor and icon, for a copied sticker's controls. */
    public EnhanceMenu copy() {
        return new EnhanceMenu(type, location, bitmap);
    }

    public StickEnhance.Locations getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public float[] getMappedOffset() {
        return mappedOffset;
    }

    public float[] getMappedHalfSize() {
        return mappedHalfSize;
    }

    /**
     * Two menus with the same type and anchor are equal whatever their bitmaps, which lets
     * StickManager.addButton skip duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof  EnhanceMenu) {
            return (((EnhanceMenu)o).getType() == this.type) &&
                     ((EnhanceMenu)o).getLocation().equals(this.location);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "EnhanceMenu{" +
                "mEnhanceType=" + type +
                ", mLocation= " + location.toString() +
                '}';
    }
}
