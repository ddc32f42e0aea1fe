/*
 * Draws one slider entry as a bitmap scaled into a rectangle centred on a point, using the pressed
 * or normal rectangle and bitmap according to the pressed flag. setSize fixes both rectangle sizes
 * and setCenter then builds both rectangles around the centre, so sizes must be set before the
 * centre. hitTest checks the rectangle for the current pressed state and caches the answer for
 * isHit.
 */
package com.cydelor.beautyedit.widget.slider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * SliderView渲染器，负责渲染SliderView控件
 */
public class SliderRenderer {
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;

    private boolean hit = false;

    private Rect normalRect;
    private Rect pressedRect;

    private Point center;

    private int normalWidth;
    private int normalHeight;
    private int pressedWidth;
    private int pressedHeight;
    Paint paint;

    private SliderItem item;

    private boolean pressed;

    public SliderRenderer() {

        this.hit = false;
        this.normalRect = new Rect();
        this.pressedRect = new Rect();
        this.center = new Point();
        // Normal size defaults to 60 by 60; the pressed size stays 0 until setSize is called.
        this.normalWidth = 60;
        this.normalHeight = 60;
        this.item = new SliderItem();
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setTextSize(50);
        pressed = false;

    }

    public void setBitmaps(Bitmap normal, Bitmap pressed, String text) {
        this.normalBitmap = normal;
        this.pressedBitmap = pressed;
    }

    public void setSize(int normalWidth, int normalHeight, int pressedWidth, int pressedHeight) {

        this.normalWidth = normalWidth;
        this.normalHeight = normalHeight;
        this.pressedWidth = pressedWidth;
        this.pressedHeight = pressedHeight;

    }

    public void setCenter(Point center) {

        this.center.x = center.x;
        this.center.y = center.y;

        // Integer halving trims odd sizes: a width of 61 yields a rectangle 60 wide. Both
        // rectangles are rebuilt, so the pressed flag can change without calling this again.
        this.normalRect.left = this.center.x - normalWidth / 2;
        this.normalRect.right = this.center.x + normalWidth / 2;
        this.normalRect.top = this.center.y - normalHeight / 2;
        this.normalRect.bottom = this.center.y + normalHeight / 2;

        this.pressedRect.left = this.center.x - this.pressedWidth / 2;
        this.pressedRect.right = this.center.x + this.pressedWidth / 2;
        this.pressedRect.top = this.center.y - this.pressedHeight / 2;
        this.pressedRect.bottom = this.center.y + this.pressedHeight / 2;

    }

    public void draw(Canvas canvas) {
        if (pressed) {
            // A null source rectangle draws the whole bitmap scaled into the target rectangle; the
            // bitmap for the current state must already have been set.
            canvas.drawBitmap(this.pressedBitmap, null, this.pressedRect, null);
        } else {
            canvas.drawBitmap(this.normalBitmap, null, this.normalRect, null);
        }
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Uses the same rectangle that draw would use, so hits follow the drawn size.
     */
    public boolean hitTest(int x, int y) {

        if (this.pressed) {
            this.hit = this.pressedRect.contains(x, y);
        } else {
            this.hit = this.normalRect.contains(x, y);
        }

        return this.hit;
    }

    public boolean isHit() {
        return this.hit;
    }

    public SliderItem getItem() {
        return this.item;
    }
}
