/*
 * Places one bitmap inside a rectangular collage cell, scaled so it covers the cell, and lets the
 * user pan, pinch-zoom, rotate and flip it. The transform chain is built as follows: setBounds
 * rebuilds `matrix` from rotation, bounds and the remembered user zoom and snapshots the zoom-free
 * fit in `baseMatrix`. Gesture methods then post translations or scales onto `matrix` and record
 * in `mode` whether the cell is still covered. settle afterwards animates back to `baseMatrix` or
 * restores `pendingMatrix`. The draw methods render through `matrix` (masked by an optional
 * overlay), and hitTest uses the overlay's alpha for pixel-accurate touches.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

public class ImageTransformer {
    /**
     * Outcome of the last gesture step: idle means no correction is needed, animate is set by
     * scaleMatrix when a zoom uncovered part of the bounds, and pending is set by translateMatrix
     * when a drag did.
     */
    private final int modeIdle   = 1;
    private final int modeAnimate = 2;
    private final int modePending = 3;

    private int mode = modeIdle;

    /**
     * A pinch step is dropped (factor forced to 1) once it would take the accumulated zoom to this
     * value or beyond; for example, 2.8 times a 1.1 step gives 3.08, so that step is ignored.
     */
    private float maxScale = 3.0f;
    private Bitmap image = null;
    private Bitmap backgroundImage = null;
    private Bitmap overlayImage = null;
    /**
     * Maps a touch offset inside the bounds to overlay pixels; a 600 px wide overlay on 300 px
     * wide bounds gives 2, so a touch 10 px right of bounds.left samples overlay column 20. Zero
     * makes hitTest fall back to the plain rectangle.
     */
    private float overlayScale = 0f;  // overlay width relative to bounds width
    private RectF bounds = null;
    private RectF backgroundRect = null;

    /**
     * Refreshed by measureImage; copies of the matrix map it to screen space to test whether the
     * image still covers the bounds.
     */
    private RectF imageRect = new RectF(); // bitmap 的 dst 为 (0,0,width,height)
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Swapped for 90 and 270 degrees so the fit scale and centring use the on-screen orientation.
     */
    private int rotatedWidth = 0;
    private int rotatedHeight = 0;

    private Paint gradientPaint = null;
    private Paint strokePaint = null;
    private Paint dimPaint = null;
    private Paint bitmapPaint = null;

    private Matrix matrix = new Matrix(); // all gesture transform is perform upon this matrix
    private Matrix baseMatrix = new Matrix(); // base fit matrix without user zoom, target of the settle animation

    /**
     * While non-null, drawImageAt draws from this matrix instead of the live one.
     */
    private Matrix pendingMatrix = null; // matrix before dragging past the margin, restored on settle

    private int rotation = 0;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private boolean active = false;
    /**
     * Reused scratch copy, so drawImageAt can add its offset without touching `matrix` or
     * allocating per frame.
     */
    private Matrix drawMatrix = new Matrix();

    private Matrix flipMatrix = new Matrix();
    private RectF layerRect = null;

    /**
     * Accumulated user zoom, reapplied on top of the base fit in setBounds; it only grows when a
     * pinch step leaves the bounds covered.
     */
    private float scale = 1.0f;
    private CollageAnimator animator = null;

    /**
     * DST_IN keeps the already drawn image only where the overlay is opaque, so the overlay acts
     * as a shape mask.
     */
    private PorterDuffXfermode maskXfermode = null;
    private Bitmap maskBitmap = null;

    /**
     * Clears the user transform fields only; the matrix is rebuilt when loadImage follows with
     * setBounds.
     */
    public void reset() {
        scale = 1.0f;
        rotation = 0;
        flipHorizontal = false;
        overlayScale = 0f;
    }

    public ImageTransformer() {
        scale = 1.0f;
        animator = new CollageAnimator();
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    /**
     * Rebuilds the matrix from scratch, so bounds must be non-null. The order is: rotate about the
     * origin, shift the rotated image back to positive coordinates, move it to the bounds origin,
     * centre it, scale it to cover around the bounds centre, snapshot baseMatrix, and then apply
     * the user zoom. Example: a 400x200 image at 90 degrees in 100x100 bounds at the origin
     * becomes 200x400; baseScale is max(0.5, 0.25) = 0.5, with tx = -50 and ty = -150, and the
     * result spans x 0..100 and y -50..150.
     */
    public void setBounds(RectF bounds) {
        mode = modeIdle;
        this.bounds = bounds;
        updateOverlayScale();

        // transform to base matrix
        matrix.reset();
        baseMatrix.reset();
        pendingMatrix = null;

        // base rotation
        measureImage();
        matrix.postRotate(rotation);
        // Rotating about the origin sends the image into negative coordinates; at 90 degrees (x,
        // y) becomes (-y, x), so x spans -height..0 and a shift by the height restores it. Any
        // other angle gets no shift.
        switch (rotation) {
            case 0: break;
            case 90: matrix.postTranslate(imageHeight, 0); break;
            case 180: matrix.postTranslate(imageWidth, imageHeight); break;
            case 270: matrix.postTranslate(0, imageWidth); break;
        }

        // base translation
        matrix.postTranslate(this.bounds.left, this.bounds.top);

        // base scale, base scale makes matrix fill the bounds
        if(null != image) {

            // scale to fill the crop size
            float baseScale = Math.max(
                    this.bounds.width() / rotatedWidth,
                    this.bounds.height() / rotatedHeight);

            // translate to align center
            float tx = (this.bounds.width() - rotatedWidth) / 2f;
            float ty = (this.bounds.height() - rotatedHeight) / 2f;
            // Centring happens before the scale, and the scale is taken about the bounds centre,
            // so the image stays centred whichever side overflows.
            matrix.postTranslate(tx, ty);

            matrix.postScale(                   // base scale ensures the bitmap always fill the frame
                    baseScale, baseScale,
                    this.bounds.centerX(), this.bounds.centerY()
            );

            // keep a copy of base matrix
            baseMatrix.set(matrix);

            matrix.postScale(               // apply the accumulated user zoom on top of the base scale
                    scale, scale,
                    this.bounds.centerX(), this.bounds.centerY()
                    );

        }
    }

    public RectF getBounds() {
        return bounds;
    }


    /**
     * A null or recycled bitmap is ignored and the previous background stays.
     */
    public void setBackgroundImage(Bitmap image) {

        if(null != image && !image.isRecycled()) {
            this.backgroundImage = image;
        }
    }

    public void setImage(Bitmap image) {
        loadImage(image, false);
    }

    /**
     * With resetState, the user zoom, rotation and horizontal flip are cleared first; without
     * bounds, the matrix rebuild waits until setBounds is called.
     */
    public void loadImage(Bitmap image, boolean resetState) {

        this.image = image;

        if(resetState) reset();

        if(null != this.bounds) setBounds(this.bounds);
    }


    /**
     * Draws the image at its current position (or its pre-overshoot position while a drag is
     * pending), shifted by the offset. It draws inside a layer limited to the shifted bounds, with
     * both the bitmap and a filled rectangle over it using the half-transparent black paint.
     */
    public void drawImageAt(Canvas canvas, float offsetX, float offsetY) {

        if(null == dimPaint) {
            dimPaint = new Paint();
            dimPaint.setColor(0x80000000);
            dimPaint.setStyle(Paint.Style.FILL);
            dimPaint.setAntiAlias(true);
        }

        if(null == pendingMatrix) {
            drawMatrix.set(matrix);
        }
        else {
            drawMatrix.set(pendingMatrix);
        }

        if(null != image && null != bounds) {

            if(null == layerRect) layerRect = new RectF();
            layerRect.set(bounds);
            layerRect.offset(offsetX, offsetY);

            // The layer confines the drawing to the shifted bounds; restore composites it back.
            canvas.saveLayer(layerRect, null, Canvas.ALL_SAVE_FLAG);

            // The offset is posted after the image transform, so it moves the result in canvas
            // units whatever the zoom or rotation.
            drawMatrix.postTranslate(offsetX, offsetY);
            canvas.concat(drawMatrix);

            canvas.drawBitmap(image, null, imageRect, dimPaint);

            canvas.drawRect(imageRect, dimPaint);

            canvas.restore();
        }
    }

    /**
     * Two layers over the bounds: the inner one receives the transformed, flipped bitmap and is
     * merged into the outer one. The overlay is then drawn with DST_IN into the outer layer, so
     * only the area under opaque overlay pixels survives the final restore. Any exception while
     * drawing is caught and the frame is skipped.
     */
    synchronized public void draw(Canvas canvas) {
        try {
            Log.e("CollageDebug", "mImage != null && !mImage.isRecycled() = " + (null != image && !image.isRecycled()));
            if(null != image && !image.isRecycled() && bounds != null) {

                // set clipping
                int saveCount = canvas.saveLayer(
                        bounds,
                        null,
                        Canvas.ALL_SAVE_FLAG);

                int countRestore = canvas.saveLayer(
                        bounds,
                        null,
                        Canvas.ALL_SAVE_FLAG);

                canvas.concat(matrix);

                if (null == bitmapPaint) {
                    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bitmapPaint.setAntiAlias(true);
                }

                // The flip is built in bitmap space about the image centre and runs before the
                // rotation in `matrix`. At 90 or 270 degrees, screen horizontal follows the
                // bitmap's vertical axis, so the flags swap; for example, flipHorizontal at 90
                // degrees mirrors the bitmap rows, which after the quarter turn reads as a
                // left-right mirror.
                flipMatrix.reset();
                float fx = 1f, fy = 1f;
                if (rotation % 180 == 0) {
                    if (flipHorizontal) fx = -1f;
                    if (flipVertical) fy = -1f;
                } else {
                    if (flipVertical) fx = -1f;
                    if (flipHorizontal) fy = -1f;
                }
                flipMatrix.postScale(fx, fy, imageRect.centerX(), imageRect.centerY());

                canvas.drawBitmap(image, flipMatrix, bitmapPaint);
                canvas.restoreToCount(countRestore);

                // mask
                if (null != overlayImage && !overlayImage.isRecycled()) {
                    // The xfermode is cleared straight away because bitmapPaint is shared with
                    // drawBackground and the next image draw.
                    bitmapPaint.setXfermode(maskXfermode);
                    canvas.drawBitmap(overlayImage, null, bounds, bitmapPaint);
                    bitmapPaint.setXfermode(null);
                }

                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stretches the whole background bitmap into backgroundRect, which must be set through
     * setBackgroundRect first.
     */
    public void drawBackground(Canvas canvas) {

        if(null != backgroundImage && !backgroundImage.isRecycled()) {

            if (null == bitmapPaint) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapPaint.setAntiAlias(true);
            }

            canvas.drawBitmap(backgroundImage,  new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()), backgroundRect, bitmapPaint);
        }
    }

    /**
     * Shows the gradient frame only while the cell is active. The shader and the mask bitmap are
     * created once, from the bounds and borderWidth of the first call, and are reused until the
     * mask bitmap is recycled.
     */
    public void drawBorder(Canvas canvas, float borderWidth ) {
        if(!active ) return;

        if (null == gradientPaint) {
            gradientPaint = new Paint();
            gradientPaint.setAntiAlias(true);
            gradientPaint.setStyle(Paint.Style.FILL);

            Shader mShader = new LinearGradient(
                    bounds.left, bounds.top,
                    bounds.right, bounds.bottom,
                    Color.parseColor("#ff6d5a"),Color.parseColor("#fd5ec5"), Shader.TileMode.MIRROR ); // 线性渐变

            gradientPaint.setShader(mShader);
        }

        if (null == maskBitmap || maskBitmap.isRecycled()) {

            maskBitmap = Bitmap.createBitmap((int) bounds.width(),
                    (int) bounds.height(),
                    Bitmap.Config.ARGB_4444);

            // The mask is drawn in local coordinates (0,0,width,height); the clip leaves only a
            // ring borderWidth wide, so the full-size gradient fill lands only on the frame.
            Canvas clipCanvas = new Canvas(maskBitmap);

            clipCanvas.clipRect(0, 0, bounds.width(), bounds.height());
            // clipOutRect exists from API 28; older versions get the same ring by XOR-ing the
            // inner rectangle against the full clip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipCanvas.clipOutRect(borderWidth, borderWidth, bounds.width() - borderWidth, bounds.height() - borderWidth);
            } else {
                clipCanvas.clipRect(borderWidth, borderWidth, bounds.width() - borderWidth, bounds.height() - borderWidth, Region.Op.XOR);
            }
            clipCanvas.drawRect(0, 0, bounds.width(), bounds.height(), gradientPaint);
        }
        canvas.save();

        if(maskBitmap != null&&!maskBitmap.isRecycled())
        {
            // Stretched from its integer-truncated size onto the exact bounds.
            canvas.drawBitmap(maskBitmap, null, bounds, null);
        }

        canvas.restore();
    }

    /**
     * A stroke is centred on its path, so edges that coincide with the container are pulled in by
     * half the width to keep the whole stroke visible. For example, with width 4 and left edge 0
     * on the container, the edge moves to 2 and the stroke covers 0..4. Edges elsewhere stay put
     * and share the stroke with the neighbouring cell.
     */
    public void drawOutline(Canvas canvas, float strokeWidth, RectF container) {

        if(strokeWidth == 0) return;
        if(null == bounds) return;
        if(null == container) return;

        if(null == strokePaint) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(Color.WHITE);
        }
        else {
            strokePaint.setStrokeWidth(strokeWidth);
        }

        // inset the edges lying on the container border so the stroke stays inside
        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.right;
        float bottom = bounds.bottom;

        if(bounds.left == container.left) left += strokeWidth / 2;
        if(bounds.top == container.top) top += strokeWidth / 2;
        if(bounds.right == container.right) right -= strokeWidth / 2;
        if(bounds.bottom == container.bottom) bottom -= strokeWidth / 2;

        canvas.drawRect(left, top, right, bottom, strokePaint);

    }


    // --- handling touch events -----------------------------------------------------

    private final int touchNone = 0;
    private final int touchDrag = 1;
    private final int touchZoom = 2;

    /**
     * beginDrag sets touchZoom, which dragTo requires before panning. scaleWithTouch switches to
     * touchDrag once two fingers are more than 5 px apart, which stops panning until endTouch
     * resets to touchNone.
     */
    private int touchMode = touchNone;
    private PointF touchDownPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the previous pinch event; each zoom step is the ratio of the new distance
     * to this one.
     */
    private float lastSpacing = 0;
    /**
     * Set by any drag or pinch event; endTouch uses it to decide whether to deactivate the cell.
     */
    private boolean moved = false;

    public void beginDrag(float x, float y) {
        touchDownPoint.set(x, y);
        touchMode = touchZoom;
    }

    /**
     * The coordinates are a displacement, offset directly onto the mapped image rectangle in
     * translateMatrix. During inertia the cell is still marked active and moved, but the matrix is
     * left alone.
     */
    public void dragTo(float canvasX, float canvasY, boolean isInertiaAnimating) {

        active = true;
        moved = true;

        if (isInertiaAnimating) return;

        if(touchMode == touchZoom) {
            translateMatrix(matrix, canvasX, canvasY);
        }
    }

    /**
     * The first qualifying event records the spacing and yields a factor of 1; later events zoom
     * by the spacing ratio about the finger midpoint, so spacings of 100 then 120 give 1.2.
     * Spacings of 5 px or less, including 0 when fewer than two pointers exist, are skipped so no
     * step divides by a tiny distance.
     */
    public void scaleWithTouch(MotionEvent event, boolean isInertiaAnimating) {
        if (touchMode != touchDrag) {
            lastSpacing = getFingerSpacing(event);
            if (lastSpacing > 5f) {
                touchMode = touchDrag;
            }
        }

        active = true;
        moved = true;

        if(isInertiaAnimating) return;

        if(touchMode == touchDrag) {
            float spacing = getFingerSpacing(event);
            if(spacing > 5) {
                computeMidPoint(midPoint, event);
                float scale = spacing /lastSpacing;
                lastSpacing = spacing;
                scaleMatrix(matrix, scale, midPoint.x, midPoint.y);
            }
        }
    }

    // Moves the image back inside its bounds after a gesture went past them.
    public void settle(final CollageView2.CollageListener listener) {
        if(animator.isRunning()) return; // if there is an ongoing settlement, don't launch a new animation;

        // Idle adopts a leftover pendingMatrix at once. Animate runs the matrix toward baseMatrix,
        // and each frame replaces `matrix` and asks the listener to redraw. Pending restores the
        // matrix saved before the drag crossed the bounds.
        switch (mode) {
            case modeIdle:{
                if(null == pendingMatrix) return;

                // The field now refers to the saved object itself rather than a copy.
                matrix = pendingMatrix;
                pendingMatrix = null;

                if(null != listener) listener.onLongPress2();

                break;
            }
            case modeAnimate:{
                animator.start3(matrix, baseMatrix, new CollageAnimator.MatrixListener(){

                    @Override
                    public void onUpdate(Matrix matrix1) {

                            if(mode != modeIdle) {
                                matrix = matrix1;
                                if(null != listener) listener.onLongPress2();
                            }
                    }

                    @Override
                    public void onEnd(Matrix matrix2) {
                            // Updates are ignored once something else has set mode back to idle,
                            // such as setBounds.
                            if(mode != modeIdle) {
                                mode = modeIdle;

                                // The target baseMatrix holds no user zoom, so the remembered zoom
                                // must drop to 1 to match it.
                                scale = 1f;
                                matrix = matrix2;
                                if(null != listener) listener.onLongPress2();
                            }

                    }
                });
                break;
            }
            case modePending:{
                if(null == pendingMatrix) return;

                if(mode != modeIdle) {
                    mode = modeIdle;
                    matrix = pendingMatrix;
                    pendingMatrix = null;

                    if(null != listener) listener.onLongPress2();// draw
                }
                break;
            }
        }
    }

    /**
     * Only a gesture that moved, or inertia, deactivates the cell; a tap without movement keeps
     * the active state set by toggleEditing or activate.
     */
    public void endTouch(boolean isInertiaAnimating) {

        if(moved || isInertiaAnimating) {
            active = false;
        }

        moved = false;
        touchMode = touchNone;
    }

    public boolean toggleEditing() {
        active = !active;
        moved = false;
        touchMode = touchNone;
        return active;
    }
    public void activate() {
        active = true;
    }


    /**
     * Tries the step on a copy first: if the scaled image would leave any edge of the bounds
     * uncovered, mode becomes animate and settle will later restore the base fit. The step is
     * applied to the matrix in either case, but the remembered zoom only grows while the bounds
     * stay covered.
     */
    private void scaleMatrix(Matrix matrix, float scale, float cx, float cy) {
        if(null == image) return;

        RectF virtual = new RectF(imageRect); // rectF, bitmap dst
        Matrix temp = new Matrix(matrix);
        temp.postScale(scale, scale, cx, cy);
        temp.mapRect(virtual);

        if (virtual.left > bounds.left ||
                virtual.right < bounds.right ||
                virtual.top > bounds.top ||
                virtual.bottom < bounds.bottom) {
            mode = modeAnimate;
        }
        else {
            mode = modeIdle;
        }

        if (scale * this.scale >= maxScale) {
             scale = 1f;
        }

        if(modeIdle == mode) {
            this.scale *= scale;
        }

        matrix.postScale(scale, scale, cx, cy);
    }

    /**
     * Reads the current position from the given matrix but posts the translation on the field.
     * Example: an image spanning x -50..150 in bounds 0..100 with y covered, dragged by dx 60,
     * would put its left edge at 10, so the first branch drops the horizontal move. An overshoot
     * on both axes becomes pending and moves in full.
     */
    private void translateMatrix(Matrix matrix, float translateX, float translateY) {
        if(null == image) return;

        RectF virtual = new RectF(imageRect); // bitmap dst
        Matrix temp = new Matrix(matrix);
        temp.mapRect(virtual);                    // current virtual image rect
        virtual.offset(translateX, translateY);

        if ((virtual.left >= bounds.left || virtual.right <= bounds.right) &&
                virtual.top <= bounds.top && virtual.bottom >= bounds.bottom) {
            mode = modeIdle;
            translateX = 0;
        }
        else if ((virtual.top >= bounds.top || virtual.bottom <= bounds.bottom) &&
                virtual.left <= bounds.left && virtual.right >= bounds.right) {
            mode = modeIdle;
            translateY = 0;
        }
        else {
            mode = modePending;
        }

        if (virtual.left < bounds.left && virtual.right > bounds.right &&
                virtual.top < bounds.top && virtual.bottom > bounds.bottom) {
            mode = modeIdle; // 如果image已经填满边框，则不需要 settle
        }

        // The matrix is snapshotted only on the first overshoot, so settle returns to where the
        // image was before it crossed the bounds.
        if (modePending == mode && null == pendingMatrix) {
            pendingMatrix = new Matrix(matrix);
        }

        this.matrix.postTranslate(translateX, translateY);
    }

    /**
     * 两点间的距离
     *
     * @param event MotionEvent
     * @return 两点间的距离
     */
    private float getFingerSpacing(MotionEvent event) {
        float x;
        float y;

        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);

            return (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计算两点的中点位置
     *
     * @param point1 保存中点位置的Point对象
     * @param event  MotionEvent
     */
    private void computeMidPoint(PointF point1, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point1.set(x, y);
    }

    /**
     * With an overlay, a touch counts only on overlay pixels whose alpha is non-zero, using the
     * width ratio for both axes; otherwise it is a point-in-rectangle test with inclusive edges. A
     * miss also deactivates the cell.
     */
    public boolean hitTest(float x, float y) {

        // 检测事件是否在目标图片上面

        if(null == bounds) return false;

        boolean detected = false;

        if(overlayScale != 0 && null != overlayImage && !overlayImage.isRecycled()) {

            detected = !isPixelTransparent(overlayImage,
                    (x - bounds.left) * overlayScale,
                    (y - bounds.top) * overlayScale);

        }
        else {
            detected = (bounds.left <= x && bounds.right >= x &&
                    bounds.top <= y && bounds.bottom >= y);
        }

        if(!detected) {
            active = false;
        }

        return detected;
    }

    private boolean isPixelTransparent(Bitmap bitmap, float x, float y) {

        boolean isTransparent = true;

        // Points beyond the bitmap count as transparent.
        if(x < 0 || y < 0 || x > bitmap.getWidth() || y > bitmap.getHeight()) {
        }
        else {
            try {
                int y0 = bitmap.getPixel((int) x, (int) y);


                // Masking keeps only the alpha byte; the signed shift can leave a negative value,
                // but any non-zero alpha stays non-zero, which is all the test needs.
                y0 = y0 & 0xff000000;


                y0 = y0 >> 24;
                if (y0 != 0)

                    isTransparent = false;
            }

            catch (Exception e)
            {
                // A failed read is logged and the point stays transparent.
                e.printStackTrace();
            }

        }

        return isTransparent;
    }

    /**
     * Rebuilding through setBounds keeps the user zoom but discards any pan, and it requires
     * bounds to be set.
     */
    public boolean setRotation(int angle) {
        if(null == image) return false;

        rotation = angle;

        setBounds(bounds); // rearrange the matrix;

        return false;
    }

    /**
     * Only toggles the flag read by draw, so the caller must redraw.
     */
    public void flipHorizontal (){
        if(null == image) return;
        flipHorizontal = !flipHorizontal;
    }

    private void measureImage() {
        if(null == image) return;

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        rotatedWidth = imageWidth;
        rotatedHeight = imageHeight;

        imageRect.set(0,0, imageWidth, imageHeight);

        // The drawn rectangle stays in unrotated bitmap space; only the fit dimensions swap.
        if(rotation == 90 || rotation == 270) {
            rotatedWidth = imageHeight;
            rotatedHeight = imageWidth;
        }
    }

    public void setBackgroundRect(RectF rect) {
        backgroundRect = rect;
    }


    /**
     * Captures the zoom, rotation, bitmap reference and horizontal flip, but not pan, vertical
     * flip or overlay.
     */
    public TransformState saveState() {
        return new TransformState(scale, rotation, image, flipHorizontal);
    }

    /**
     * The fields are set before setImage, which does not reset them, so its setBounds rebuilds the
     * matrix with the restored rotation and zoom.
     */
    public void restoreState(TransformState state) {
        if(null == state) return;

        this.scale = state.scale;
        this.rotation = state.rotation;
        this.flipHorizontal = state.flipped;
        setImage(state.image);
    }

    class TransformState {
        public TransformState(float scale, int rotation, Bitmap image, boolean flipped) {
            this.scale = scale;
            this.rotation = rotation;
            this.image = image;
            this.flipped = flipped;
        }

        float scale; Bitmap image; int rotation;
        boolean flipped;
    }


    public int getRotation() {
        return rotation;
    }


    public void setOverlayImage(final Bitmap image) {
        overlayImage = image;
        updateOverlayScale();
    }

    /**
     * Runs only when both the overlay and bounds exist; otherwise the previous ratio is kept.
     * setBounds calls it so a resize refreshes the ratio.
     */
    private void updateOverlayScale() {
        if(null != overlayImage && !overlayImage.isRecycled() && null !=bounds)
            overlayScale = (overlayImage.getWidth() * 1.0f) / bounds.width();
    }
}
