/*
 * Draws a white outline around a widget as a closed four-sided path through its corners. The
 * corners are first mapped by the widget matrix, so the outline follows rotation and scaling. The
 * menu has no bitmap, sits at the center anchor with type 1, and never takes touches.
 */
package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.cydelor.advanceditor.photoedit.enhance2.EnhanceMenu;
import com.cydelor.advanceditor.photoedit.enhance2.StickEnhance;

public class BorderMenu extends EnhanceMenu {

    // corner points
    private float[] corners;
    private float[] mappedCorners;
    // paint
    private Paint paint;
    // path
    private Path path;

    public BorderMenu() {
        super(1, StickEnhance.Locations.CENTER, null);

        // Holds x, y pairs for top-left, top-right, bottom-right and bottom-left, in that order.
        corners = new float[8];
        mappedCorners = new float[8];

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setAntiAlias(true);

        path = new Path();
    }

    @Override
    public void setSize(float width, float height) {
        corners[0] = 0.0f;
        corners[1] = 0.0f;
        corners[2] = width;
        corners[3] = 0.0f;
        corners[4] = width;
        corners[5] = height;
        corners[6] = 0.0f;
        corners[7] = height;
    }

    @Override
    public void mapPoints(Matrix matrix) {
        // Only the corners are mapped; the base class's anchor, offset and half-size points are
        // not updated here.
        matrix.mapPoints(mappedCorners, corners);
    }

    @Override
    public void draw(Canvas canvas, float scale, double radian) {
        // The stroke is 3 pixels times the scale. The radian argument is not used because the
        // mapped corners already carry the rotation.
        paint.setStrokeWidth(3 * scale);
        path.reset();
        path.moveTo(mappedCorners[0], mappedCorners[1]);
        path.lineTo(mappedCorners[2], mappedCorners[3]);
        path.lineTo(mappedCorners[4], mappedCorners[5]);
        path.lineTo(mappedCorners[6], mappedCorners[7]);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean hitTest(float x, float y, float scale, int padding) {
        // do not hit test here
        return false;
    }
}
