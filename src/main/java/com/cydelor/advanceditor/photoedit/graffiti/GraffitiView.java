/*
 * A drawing surface that paints user strokes over a scaled copy of a photo. setOrigBitmap must run
 * first: it copies the photo, fits it inside the screen width and edit area height, and creates
 * the transparent graffitiBitmap layer that strokes are painted on, and onDraw then shows the
 * photo with that layer on top. Touch events drive startStroke, moveStroke and endStroke. These
 * either extend a Path painted with a bitmap shader or, in modes 2 and 3, stamp thumbnails at
 * sampled points. Finished strokes keep their own Paint, so undo and redo can clear the layer and
 * replay the remaining strokes with the settings each was drawn with.
 */
package com.cydelor.advanceditor.photoedit.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {
    // graffiti stroke object
    private static class StrokeItem{
        /**
         * Stamp strokes fill points and leave path null, while path strokes do the reverse. Replay
         * cycles through stamps starting from index 0.
         */
        List<Point> points = new ArrayList<>();
        Bitmap[] stamps;
        Paint paint;
        Path path;
    }

    /**
     * Draws into graffitiBitmap. It is created in setOrigBitmap and pointed at the fresh layer in
     * redrawCanvas.
     */
    private Canvas drawCanvas;
    private Paint bitmapPaint;
    private Paint strokePaint;

    private Bitmap[] thumbs;
    private Bitmap graffitiBitmap;
    private Bitmap origBitmap;

    private int canvasWidth;
    private int canvasHeight;
    /**
     * -1 marks that no stroke is in progress. endStroke resets both coordinates to this value.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * A move shorter than 4 px on both axes is ignored.
     */
    private final float touchTolerance = 4;
    // paint brush width
    private final float defaultStrokeWidth;

    /**
     * undoStrokes is the list replayed after every undo or redo. redoStrokes holds undone strokes,
     * and starting a new stroke empties it.
     */
    private List<StrokeItem> undoStrokes = new ArrayList<>();
    private List<StrokeItem> redoStrokes = new ArrayList<>();
    private StrokeItem currentStroke;
    private Path currentPath;

    // draw mode
    private final int noMode = -1;
    /**
     * While mode equals noMode, onTouchEvent does not consume touches.
     */
    private int mode = noMode;
    private int thumbIndex = 0;

    public interface StrokeCallback {
        void onStrokeAdded();
        void onTouchStateChanged(boolean isUp);
    }
    private StrokeCallback callback;
    /**
     * Stamps are spaced at least 50 ms apart, measured from this time.
     */
    private long lastStampTime = System.currentTimeMillis();
    private boolean initialized = false;
    private final Rect canvasRect = new Rect();

    /**
     * Distinct graffiti names seen while a stroke moved, in the order they were first used.
     */
    private final List<String> usedTemplateNames = new ArrayList<>();
    private String graffitiName = null;

    public GraffitiView(Context context, AttributeSet attrs){
        super(context, attrs);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);//关闭硬件加速
        defaultStrokeWidth = DensityUtil.dpToPx(context, 18f);
        // strokePaint is still null here, so the default width of 18 dp applies. No shader is set,
        // because getPaintBmp returns null until a photo and thumbs are given.
        updatePaint();

        // The view stays hidden for 100 ms, then lays itself out again and becomes visible.
        setVisibility(INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                setVisibility(VISIBLE);
            }
        }, 100);
    }

    public void setOrigBitmap(Bitmap bitmap){
        // Only the first call with a photo sizes the canvas, and later calls replace the photo
        // alone. For example, a 1080 px screen width, a 1500 px edit area and a 2000x1000 photo
        // give scale = min(0.54, 1.5) = 0.54, so the canvas is 1080x540.
        origBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        if (!initialized && origBitmap != null){
            initialized = true;
            canvasWidth = EditConfig.getInstance().screenWidth;
            canvasHeight = EditConfig.getInstance().getEditAreaHeight();

            float scale = Math.min((float) canvasWidth / origBitmap.getWidth(), (float) canvasHeight / origBitmap.getHeight());
            canvasWidth = (int) (origBitmap.getWidth() * scale);
            canvasHeight = (int) (origBitmap.getHeight() * scale);

            // Assumes the view already has layout params from its parent.
            getLayoutParams().width = canvasWidth;
            getLayoutParams().height = canvasHeight;
            graffitiBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(graffitiBitmap);
            requestLayout();
        }
    }

    public void setCallback(StrokeCallback callback){
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas){
        // The photo is scaled into the canvas rectangle. The graffiti layer already has the canvas
        // size, so it is drawn at 0,0.
        if (origBitmap != null && !origBitmap.isRecycled()){
            canvasRect.set(0, 0, canvasWidth, canvasHeight);
            canvas.drawBitmap(origBitmap,null, canvasRect,bitmapPaint);
        }
        if (graffitiBitmap != null && !graffitiBitmap.isRecycled()){
            canvas.drawBitmap(graffitiBitmap,0,0,bitmapPaint);
        }
    }

    private void updatePaint(){
        // Keeps the current width across the rebuild. A new Paint object is made each time, so
        // strokes already saved keep their old Paint.
        float strokeWidth = strokePaint != null ? strokePaint.getStrokeWidth() : defaultStrokeWidth;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        // mode 0 erases what was drawn
        if (mode==0){
            strokePaint.setAlpha(0);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }else {
            // Other modes tile the current paint bitmap across the stroke. When there is no
            // bitmap, the plain default paint color is used.
            Bitmap paintBmp = getPaintBmp();
            if (paintBmp != null){
                BitmapShader bmpShader = new BitmapShader(paintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                strokePaint.setShader(bmpShader);
            }
        }
    }

    private void startStroke(float x, float y) {
        // Each stroke starts from the first thumb and wipes the redo history.
        thumbIndex = 0;
        redoStrokes.clear();

        currentStroke = new StrokeItem();
        currentStroke.paint = strokePaint;
        currentStroke.stamps = thumbs;

        // modes 2 and 3 stamp thumbnails along the stroke instead of drawing a path
        if (mode == 2 || mode == 3){
            Point point = new Point((int)x, (int)y);
            currentStroke.points.add(point);
            drawStamp(point.x, point.y);
        }else {
            currentPath = new Path();
            currentStroke.path = currentPath;

            currentPath.moveTo(x, y);
            // Draws the single starting point, so a tap without movement still leaves a mark.
            drawCanvas.drawPath(currentPath, strokePaint);
        }

        lastX = x;
        lastY = y;
    }

    private void moveStroke(float x, float y){
        // The template name is recorded on the first move of a stroke, and only once per name.
        if (!TextUtils.isEmpty(graffitiName)) {
            if (!usedTemplateNames.contains(graffitiName)) {
                Log.e("dana", "graffiti add " + graffitiName);
                usedTemplateNames.add(graffitiName);
            }
        }

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= touchTolerance || dy >= touchTolerance) {
            if (mode == 2 || mode == 3){
                // Stamps also need their Manhattan distance to reach the paint width. With a width
                // of 54 px, a move of 30 by 20 gives 50, so it is skipped. lastX and lastY stay
                // unchanged, so the distance keeps growing from the last stamp.
                if (System.currentTimeMillis() - lastStampTime < 50 || (Math.abs(lastX - x) + Math.abs(lastY - y) < getPaintWidth())) {return;}
                lastStampTime = System.currentTimeMillis();
                Point point = new Point((int) x, (int) y);
                currentStroke.points.add(point);
                drawStamp(point.x, point.y);
            }else if (currentPath != null){
                // Uses the previous point as the control point and the midpoint as the end point,
                // which smooths the line. From (0,0) to (10,4), this becomes quadTo(0,0,5,2).
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                drawCanvas.drawPath(currentPath, strokePaint);
            }
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Stamp modes add a final stamp where the finger lifts. Path modes draw a line to the last
     * accepted point instead.
     */
    private void endStroke(float x, float y){
        if (mode == 2 || mode == 3){
            Point point = new Point((int)x, (int)y);
            currentStroke.points.add(point);
            drawStamp(point.x, point.y);
        }else {
            currentPath.lineTo(lastX, lastY);
            drawCanvas.drawPath(currentPath, strokePaint);
        }
        undoStrokes.add(currentStroke);
        if (callback != null){
            callback.onStrokeAdded();
        }
        currentPath = null;
        lastX = -1;
        lastY = -1;
        thumbIndex = 0;
    }

    /**
     * Draws the current paint bitmap into a square as wide as the stroke, centred on the point,
     * then moves on to the next thumb in a cycle. With a width of 40 at (100,100), the square
     * spans 80 to 120 on each axis.
     */
    private void drawStamp(int x, int y){
        Bitmap thumb = getPaintBmp();
        if (thumb != null && !thumb.isRecycled() && drawCanvas != null && strokePaint != null) {
            Rect src = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
            float r = strokePaint.getStrokeWidth() / 2;
            RectF dst = new RectF(x - r, y - r, x + r, y + r);
            drawCanvas.drawBitmap(thumb, src, dst, strokePaint);

            thumbIndex++;
            if (thumbIndex >= thumbs.length) {
                thumbIndex = 0;
            }
        }
    }

    /**
     * updatePaint makes a new Paint before the width is set, so strokes already saved keep their
     * old width.
     */
    public void setPaintWidth(float width){
        updatePaint();
        strokePaint.setStrokeWidth(width);
    }

    public float getPaintWidth(){
        return strokePaint.getStrokeWidth();
    }

    public boolean canUndo() {
        return undoStrokes.size() > 0;
    }
    public boolean canRedo() {
        return redoStrokes.size() > 0;
    }

    // destroy and recreate canvas
    public void redrawCanvas(){
        Bitmap oldBitmap = graffitiBitmap;
        if (oldBitmap != null){
            graffitiBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            drawCanvas.setBitmap(graffitiBitmap);
            // free the previous layer
            recycleBitmap(oldBitmap);
            invalidate();
        }
    }

    /**
     * Moves the newest stroke to the redo list, then replays every remaining stroke onto the
     * cleared layer.
     */
    public void undo(){
        redrawCanvas();
        if (undoStrokes.size() > 0){
            redoStrokes.add(undoStrokes.get(undoStrokes.size() - 1));
            undoStrokes.remove(undoStrokes.size() - 1);
            for (StrokeItem si: undoStrokes){
                if (si.path != null){
                    drawCanvas.drawPath(si.path, si.paint);
                }
                int j = 0;
                for (Point p : si.points){
                    Rect src = new Rect(0, 0, si.stamps[j].getWidth(), si.stamps[j].getHeight());
                    float r = si.paint.getStrokeWidth() / 2;
                    RectF dst = new RectF(p.x - r, p.y - r, p.x + r,p.y + r);
                    drawCanvas.drawBitmap(si.stamps[j], src, dst, si.paint);
                    if (++j >= si.stamps.length){j = 0;}
                }
            }
            invalidate();
        }
    }
    /**
     * Moves the newest redo stroke back and replays the full list.
     */
    public void redo(){
        redrawCanvas();
        if (redoStrokes.size() > 0){
            undoStrokes.add(redoStrokes.get(redoStrokes.size() - 1));
            redoStrokes.remove(redoStrokes.size() - 1);
            for (StrokeItem si: undoStrokes){
                if (si.path != null){
                    drawCanvas.drawPath(si.path, si.paint);
                }
                int j = 0;
                for (Point p : si.points){
                    Rect src = new Rect(0, 0, si.stamps[j].getWidth(), si.stamps[j].getHeight());
                    float r = si.paint.getStrokeWidth() / 2;
                    RectF dst = new RectF(p.x - r, p.y - r, p.x + r,p.y + r);
                    drawCanvas.drawBitmap(si.stamps[j], src, dst, si.paint);
                    if (++j >= si.stamps.length){j = 0;}
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touches reach other views.
        if (noMode == mode){
            return false;
        }
        // Any exception thrown while drawing is printed, and the event still counts as consumed.
        try {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (callback!=null){
                        callback.onTouchStateChanged(false);
                    }
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is treated like a lift, so the stroke is still saved and reported.
                case MotionEvent.ACTION_CANCEL:
                    if (callback!=null){
                        callback.onTouchStateChanged(true);
                    }
                    endStroke(x, y);
                    invalidate();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Starts again from the first thumb and rebuilds the paint, so the shader uses the new set.
     */
    public void setThumb(Bitmap[] thumb){
        thumbs = thumb;
        thumbIndex = 0;
        updatePaint();
    }

    /**
     * The paint is rebuilt only when the mode actually changes.
     */
    public void setMode(int newMode){
        if (mode != newMode){
            mode = newMode;
            updatePaint();
        }
    }

    public static void recycleBitmap(Bitmap bitmap){
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    /**
     * Both bitmaps are set to null after recycling, so onDraw skips them.
     */
    public void release(){
        recycleBitmap(origBitmap);
        origBitmap = null;
        recycleBitmap(graffitiBitmap);
        graffitiBitmap = null;
    }

    /**
     * Composites at canvas size, not at the photo's full size: a 1080x540 canvas gives a 1080x540
     * result. Before a canvas exists, it returns origBitmap as it is.
     */
    public Bitmap getGraffitiBitmap(){
        if (canvasWidth > 0 && canvasHeight > 0){
            Bitmap returnBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnBitmap);
            Rect rect = new Rect(0, 0, canvasWidth, canvasHeight);
            canvas.drawBitmap(origBitmap, null, rect, bitmapPaint);
            canvas.drawBitmap(graffitiBitmap, 0, 0, bitmapPaint);
            return returnBitmap;
        }
        return origBitmap;
    }

    public List<String> getListUsedTemplateName(){
        return usedTemplateNames;
    }
    public void setGraffitiName(String name) {
        graffitiName = name;
    }
    /**
     * Returns null until the thumbs, the photo and the layer are all set. Mode 4 builds a mosaic
     * from the photo and the layer; any other mode returns the current thumb when the index is in
     * range.
     */
    private Bitmap getPaintBmp(){
        if (thumbs == null || origBitmap == null || graffitiBitmap == null){
            return null;
        }
        if (mode == 4){
            return MosaicGenerator.makeMosaic(getContext(), origBitmap, graffitiBitmap, canvasWidth, canvasHeight);
        }else if (thumbs.length > thumbIndex){
            return thumbs[thumbIndex];
        }
        return null;
    }
}
