/*
 * TextView that draws its content rotated about its centre by the angle set through
 * setOrientation. Only drawing is rotated: measurement and layout bounds are the same as a normal
 * TextView, so rotated text can be clipped by the view's own rectangle.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRotateTextView extends TextView {
    private int orientation = 0;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rotation is negated and applied before super.onDraw, so all of the text is drawn
        // rotated, for example orientation 90 turns it 90 degrees counter-clockwise about the
        // centre.
        canvas.rotate(-orientation,
                this.getWidth() / 2, this.getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // invalidate() forces a redraw so the new angle takes effect at once.
        this.invalidate();
    }
}
