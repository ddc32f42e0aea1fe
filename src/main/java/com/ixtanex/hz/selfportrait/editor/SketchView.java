/*
 * Finger-painting view whose strokes are painted with a repeating BitmapShader of the thumb bitmap
 * onto an offscreen bitmap that starts as backBitmap drawn through drawMatrix. A down starts a new
 * Path and PathData. Moves extend the path with smoothed quadratic segments, and the up commits it
 * onto the bitmap and appends it to pathList. onDraw shows the committed bitmap plus the stroke in
 * progress. setThumb rebuilds the bitmap and replays every saved path with the new thumb as its
 * shader.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;

import java.util.List;

/**
 * 画板view
 *
 */
public class SketchView extends View {

    private Bitmap backBitmap;
    /**
     * Texture for every stroke. setThumb replaces it and repaints all saved strokes with it.
     */
    private Bitmap thumb; // displaying thumb
    private Bitmap defaultThumb; // default thumb
    /**
     * Receives the coordinates of every touch event before any path handling.
     */
    private OnTouchPointListener touchListener;
    
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;
    private Paint strokePaint;
    private Bitmap bitmap;
    private Path currentPath;
    /**
     * Pairs the stroke's path with the strokePaint in effect at ACTION_DOWN; it enters pathList
     * only on ACTION_UP.
     */
    private Sketch.PathData currentPathData;

    private List<Sketch.PathData> pathList;

    private int canvasWidth;
    private int canvasHeight;

    private Matrix drawMatrix;

    /**
     * Last point actually added to the path. Moves that stay under 4 px of it on both axes are
     * skipped.
     */
    private float lastX;
    private float lastY;

    public List<Sketch.PathData> getmPathList() {
        return pathList;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Finished strokes are already baked into bitmap, so only the stroke in progress is drawn
        // on top.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        if (currentPath != null) {
            // 这里画笔用BitmapShader实现.
            BitmapShader mBitmapShader = new BitmapShader(thumb,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            strokePaint.setShader(mBitmapShader);
            canvas.drawPath(currentPath, strokePaint);
        }
    }
    
    private void initPaint(){
        
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void startPath(float x, float y) {
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Uses the previous point as the control point and the midpoint as the end. Example: last
     * (0,0) and new (10,0) make a curve ending at (5,0), and the next segment starts there, so the
     * line runs smoothly through the midpoints.
     */
    private void continuePath(float x, float y) {

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);

        // Small moves leave lastX/lastY unchanged, so slow motion accumulates until it crosses 4
        // px.
        if (dx >= 4 || dy >= 4) {

            // 路径的平滑:使用二次曲线
            currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endPath() {

        // Closes the gap between the final midpoint and the last sampled point before the stroke
        // is baked in.
        currentPath.lineTo(lastX, lastY);
        BitmapShader mBitmapShader = new BitmapShader(thumb,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        strokePaint.setShader(mBitmapShader);
        bitmapCanvas.drawPath(currentPath, strokePaint);
        // Setting currentPath to null right after this hides the in-progress stroke in onDraw.
        pathList.add(currentPathData);
        currentPath = null;
    }

    /**
     * Makes a new Paint instead of editing the current one, so strokes already recorded keep their
     * own width. Only the colour is carried over; the shader is set whenever a stroke is drawn.
     */
    public void setPaintWidth(float width) {

        int color = strokePaint.getColor();
        initPaint();
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        
    }

    public float getPaintWidth() {

        return strokePaint.getStrokeWidth();
    }

    public List<Sketch.PathData> getPathList() {

        return pathList;
    }

    public void setPathList(List<Sketch.PathData> pathDatas) {

        pathList = pathDatas;
    }

    /**
     * 加载新的图片,需要重新创建位图,并清空里面的笔画.
     * 
     */
    public void rebuildBitmap() {

        // The new bitmap shows only the background; saved strokes are not redrawn here, and
        // setThumb replays them after calling this.
        bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        bitmapCanvas.drawBitmap(backBitmap, drawMatrix, null);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        float x = event.getX();
        float y = event.getY();
        if (touchListener != null) {
            touchListener.onTouchPoint(x, y);
        }
        
        // The action is not masked, so secondary-pointer actions match no case, but the event is
        // still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();

                currentPathData = new Sketch.PathData();
                currentPathData.path = currentPath;
                currentPathData.paint = strokePaint;
                startPath(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continuePath(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endPath();
                invalidate();
                break;
        }
        return true;
    }

    public interface OnTouchPointListener {
        public void onTouchPoint(float x, float y);
    }
    
    public void setOnTouchListener (OnTouchPointListener listener) {
        touchListener = listener;
    }
    
    /**
     * A null newThumb builds one from defaultThumb with BitmapUtil.createThumb, passing camera,
     * which may be null. The view then rebuilds the background and redraws every saved stroke with
     * its own recorded paint, but with a shader of the new thumb.
     */
    public void setThumb (Bitmap newThumb, Bitmap camera) {
        if (newThumb == null) {
            if (camera == null)
                thumb = BitmapUtil.createThumb(defaultThumb, null);
            else
                thumb = BitmapUtil.createThumb(defaultThumb, camera);
        } else {
            thumb = newThumb;
        }
        rebuildBitmap();
        if (pathList != null && pathList.size() > 0) {
            for (Sketch.PathData data : pathList) {
                BitmapShader mBitmapShader = new BitmapShader(thumb,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                data.paint.setShader(mBitmapShader);
                bitmapCanvas.drawPath(data.path, data.paint);
            }
            invalidate();
        }
        
    }
}
