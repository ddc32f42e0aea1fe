/*
 * Erases parts of a stamp bitmap through a finger-drawn mask. init copies the source and allocates
 * an output bitmap at source size plus a mask at the size the stamp is displayed. onTouchEvent
 * maps each touch through the inverse display matrix into mask space and strokes a path onto the
 * mask. composeResult copies the source into the output and cuts it with the mask stretched back
 * to source size; reset drops the bitmaps until the next init.
 */
package com.cydelor.advanceditor.photoedit.stamp.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class StickEraserManager {
    /**
     * Points of one touch sequence in mask coordinates; each down adds a Stroke and each move
     * appends to the last one.
     */
    public class Stroke {
        List<Point> points = new ArrayList<>();
        boolean finished = false;
    }

    protected Context context = null;

    private Bitmap srcBitmap = null;
    private Bitmap maskBitmap = null;
    private Bitmap outBitmap = null;
    private float strokeWidth = 20;
    private Matrix displayMatrix;

    private Paint strokePaint;
    private Paint eraserPaint;
    private Paint clearPaint;
    private Path path;
    /**
     * Alpha given to eraserPaint in mode 2; it grows with segment length and goes back to 2 on
     * each finger lift.
     */
    private int maskAlpha = 2;

    private int oriWidth = 0;
    private int oriHeight = 0;
    /**
     * Displayed size over source size per axis, which is also the ratio between the mask and
     * output bitmap sizes.
     */
    private float[] scale = {1.0f, 1.0f};
    // 2: additive mask painting with growing alpha, otherwise plain painting
    private int eraseMode = 2;
    // 1: draw with strokePaint, 2: draw with eraserPaint
    private int brushMode = 1;

    private List<Stroke> strokes = new ArrayList<>();
    private int currentStrokeIndex = 0;

    private RectF bounds;
    private Canvas maskCanvas;
    private Canvas outCanvas;

    private Point previousPoint;
    private Point currentPoint;

    public StickEraserManager(Context context) {
        this.context = context;

        path = new Path();
        initPaints();
    }

    /**
     * Must run before touches or composeResult have any effect, since both return early while
     * bitmaps are null. Example: a 200x100 stamp shown at 400x200 gets scale {2, 2} and a 400x200
     * mask.
     */
    public void init(Bitmap bitmap, Matrix matrix) {
        srcBitmap = bitmap.copy(Config.ARGB_8888, false);

        oriWidth = srcBitmap.getWidth();
        oriHeight = srcBitmap.getHeight();
        bounds = new RectF(0, 0, oriWidth, oriHeight);

        LogUtil.logError("StickEraserManager", "mBmpOriWidth %s ,mBmpOriHeight %s", oriWidth, oriHeight);

        displayMatrix = new Matrix(matrix);
        scale = computeScale();
        allocBitmaps();

        setBrushScale(0.5f);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);

        // The xfermodes are picked once here from eraseMode, so a later setEraseMode changes only
        // the colors updateAlpha sets. In mode 2 strokePaint adds to mask alpha and eraserPaint
        // lowers it.
        if (eraseMode == 2) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            strokePaint.setXfermode(null);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }


    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public Bitmap getOutBitmap() {
        if (outBitmap == null) {
            LogUtil.logError("StickEraserManager", "Out Bitmap is null !");

            return null;
        }

        // A fresh copy on every call, so a bitmap handed out is not changed by later composeResult
        // calls.
        return outBitmap.copy(Config.ARGB_8888, false);
    }

    public void setBrushScale(float scale) {
        strokeWidth = toStrokeWidth(scale);

        strokePaint.setStrokeWidth(strokeWidth);
        eraserPaint.setStrokeWidth(strokeWidth);
    }

    private float toStrokeWidth(float scale) {
        float minWidth = DisplayUtil.dipToPx(context, 5.0f);
        float maxWidth = DisplayUtil.dipToPx(context, 35.0f);

        // Linear between the pixel widths DisplayUtil gives for 5 and 35; if those were 10 and 70,
        // scale 0.5 gives 40.
        return minWidth + (maxWidth - minWidth) * scale;
    }

    private void allocBitmaps() {
        outBitmap = Bitmap.createBitmap(oriWidth, oriHeight, Config.ARGB_8888);
        outCanvas = new Canvas(outBitmap);
        outCanvas.drawColor(Color.TRANSPARENT);

        maskBitmap = Bitmap.createBitmap((int) (oriWidth * scale[0]), (int) (oriHeight * scale[1]), Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.TRANSPARENT);
    }

    public void setBrushEnabled(boolean yes) {
        // True selects strokePaint, which builds up mask alpha and so erases the stamp; false
        // selects eraserPaint, which takes mask alpha away and brings pixels back.
        brushMode = yes ? 1 : 2;
    }

    public void setEraseMode(int mode) {
        eraseMode = mode;
    }

    public void composeResult() {
        if (srcBitmap == null || outBitmap == null || maskBitmap == null) {
            return;
        }

        // SRC replaces every output pixel with the source, wiping the previous composition.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        outCanvas.drawBitmap(srcBitmap, 0, 0, clearPaint);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT scales output alpha by one minus mask alpha, so fully opaque mask pixels become
        // transparent; the null source rect and bounds stretch the mask from displayed size to
        // source size.
        outCanvas.drawBitmap(maskBitmap, null, bounds, clearPaint);
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (srcBitmap == null || outBitmap == null) {
            return true;
        }

        if (currentPoint == null) {
            currentPoint = new Point();
        }

        if (previousPoint == null) {
            previousPoint = new Point();
        }

        currentPoint = mapToBitmap((int) event.getX(), (int) event.getY());

        // Points beyond the mask's right or bottom edge are dropped but still reported as
        // consumed.
        if (currentPoint.x > oriWidth * scale[0] || currentPoint.y > oriHeight * scale[1]) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previousPoint.set(currentPoint.x, currentPoint.y);

                path.moveTo(currentPoint.x, currentPoint.y);
                maskCanvas.drawPath(path, brushMode == 1 ? strokePaint : eraserPaint);

                Stroke stroke = new Stroke();
                stroke.points.add(new Point(currentPoint));
                strokes.add(stroke);
                currentStrokeIndex = strokes.size() - 1;

                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are in mask pixels. A move is drawn only once either axis changes by
                // at least 4, but every move point is still recorded in the stroke.
                float dx = Math.abs(currentPoint.x - previousPoint.x);
                float dy = Math.abs(currentPoint.y - previousPoint.y);

                if (dx >= 4 || dy >= 4) {
                    path.lineTo(currentPoint.x, currentPoint.y);
                    updateAlpha(dx, dy);
                    // The whole accumulated path is redrawn each time, so with ADD the earlier
                    // segments gain alpha again on every redraw.
                    maskCanvas.drawPath(path, brushMode == 1 ? strokePaint : eraserPaint);

                    previousPoint.set(currentPoint.x, currentPoint.y);
                }

                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).points.add(new Point(currentPoint));
                }
                break;
            case MotionEvent.ACTION_UP:
                path.reset();
                path.close();
                maskCanvas.drawPath(path, brushMode == 1 ? strokePaint : eraserPaint);

                maskAlpha = 2;
                break;
        }

        return true;
    }

    private Point mapToBitmap(int x, int y) {
        if (displayMatrix == null) {
            return new Point(x, y);
        }

        float[] from = {x, y};
        float[] points = new float[2];

        Matrix matrix = new Matrix();
        // The inverse display matrix turns a view point into source-bitmap pixels, and scale then
        // takes it into mask pixels; for example, source (50, 25) with scale {2, 2} gives (100,
        // 50).
        displayMatrix.invert(matrix);

        matrix.mapPoints(points, from);

        points[0] *= scale[0];
        points[1] *= scale[1];

        return new Point((int) points[0], (int) points[1]);
    }

    private float[] computeScale() {
        float[] scales = {1.0f, 1.0f};

        if (displayMatrix == null) {
            return scales;
        }

        RectF bounds = new RectF(0, 0, oriWidth, oriHeight);
        displayMatrix.mapRect(bounds);

        LogUtil.logError("StickEraserManager", "current width %s height %s", bounds.width(), bounds.height());

        // A 200x100 stamp mapped to a 300x150 rect gives {1.5, 1.5}; rotation enlarges the result,
        // since mapRect returns the enclosing box.
        scales[0] = bounds.width() / oriWidth;
        scales[1] = bounds.height() / oriHeight;

        return scales;
    }

    private void updateAlpha(float dx, float dy) {
        if (eraseMode == 2) {
            int length = (int) Math.sqrt(dx * dx + dy * dy);
            // Integer division: each segment adds one per 100 mask pixels of length, so a
            // 150-pixel segment adds 1 and shorter ones add nothing; capped at 255.
            maskAlpha += length / 100;
            maskAlpha = Math.min(255, maskAlpha);

            LogUtil.logError("StickEraserManager", "mMaskPaintAlpha " + maskAlpha);

            strokePaint.setColor(0x02000000);
            eraserPaint.setColor(maskAlpha << 24);
        } else {
            strokePaint.setColor(Color.BLACK);
            eraserPaint.setColor(Color.TRANSPARENT);
        }
    }

    public void reset() {
        // Dropping the bitmaps turns onTouchEvent and composeResult into no-ops and makes
        // getOutBitmap return null until init runs again.
        displayMatrix = null;
        srcBitmap = null;
        outBitmap = null;
        maskBitmap = null;
    }

}
