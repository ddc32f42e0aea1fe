/*
 * ImageView that draws its image rotated about its centre by the angle set through
 * setOrientation, so camera buttons can turn with the device while the screen stays portrait.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    private int orientation = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-orientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }
}
