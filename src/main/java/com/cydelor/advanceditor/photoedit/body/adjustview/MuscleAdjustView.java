/*
 * Draws an editable four-corner frame over a photo, turns one-finger and two-finger gestures into
 * new corner positions, and reports them to an OnAdjustChangedListener as normalized coordinates
 * with y flipped. The shape is held twice: points and handles are the live positions, and
 * originalPoints and originalHandles are the baseline. Each gesture recomputes the live arrays
 * from the baseline, and resetToOriginal commits the live arrays as the new baseline when the
 * gesture ends. Mode 0 moves the frame, rotates and scales it by corner 1, or pushes single edges;
 * mode 1 drags corners freely. onSizeChanged or reinitLayout must lay out the default frame before
 * touches have any effect.
 */
package com.cydelor.advanceditor.photoedit.body.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanrovo.renderlite.view.EditRenderView;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.ui.transform.MatrixAnimator;
import com.cydelor.ui.transform.MatrixRefreshListener;

/**
 * Gesture state lives in selectedPoint (-1 for none, 0 to 3 for a corner, 4 to 7 for an edge of
 * edges) and in bodySelected. selectPoint sets both on ACTION_DOWN, and reshape, dragPoint and the
 * draw methods read them.
 */
public class MuscleAdjustView extends View {

    // operate mode: 0 : stretch     1: mesh
    private int mode = 0;
    // selected point index
    private int selectedPoint = -1;
    // body selected
    private boolean bodySelected = true;
    // image rect
    private RectF imageRect = new RectF();
    // center for rotate and scale
    private PointF center = new PointF(0, 0);
    // default frame size
    private int[] imageSize = new int[]{450, 512};
    //是否显示编辑点
    private boolean visible = true;
    //矩阵动画
    private MatrixAnimator resetHelper;
    // listener receiving the animated matrix
    private MatrixRefreshListener refreshListener = null;

    // corners original screen points, x0, y0, x1, y1, x2, y2, x3, y3
    private float[] originalPoints = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    // corners
    private float[] points = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    // handles points
    private float[] originalHandles = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // handles
    private float[] handles = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // corner sides
    private LineSegment[] edges = new LineSegment[]{
        // up, right, bottom, left
        new LineSegment(), new LineSegment(), new LineSegment(), new LineSegment()
    };
    // when touched, down line
    private LineSegment downLine = new LineSegment();
    // when touched, move line
    private LineSegment moveLine = new LineSegment();
    // touch matrix
    private Matrix touchMatrix = new Matrix();
    // scale matrix
    private Matrix scaleMatrix = new Matrix();
    // paints
    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One stroke paint is shared, so drawGuide and drawCorners each set its width before drawing.
     */
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half-size of the square hit box around a corner, and how far an edge's hit band reaches;
     * init replaces the 40 here.
     */
    private float touchRadius = 40f;

    /**
     * Two-finger line from the previous event. handleMultiTouch sets it again after each move, so
     * translation and scale are added to touchMatrix as increments.
     */
    private LineSegment pinchStartLine = new LineSegment();
    private LineSegment pinchCurrentLine = new LineSegment();

    /**
     * May be null, in which case mapToRender returns screen coordinates unchanged.
     */
    private EditRenderView renderView;

    /**
     * Drawn in mode 0 on corner 1, the corner whose drag rotates and scales the frame; drawGuide
     * reads its size on every frame.
     */
    private Bitmap stretchBitmap;

    private OnAdjustChangedListener adjustListener;

    public MuscleAdjustView(Context context) {
        super(context);
        init();
    }

    public MuscleAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuscleAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * touchRadius becomes the 15 dp-based value, and the icon bitmap is decoded once here for
     * every later drawGuide call.
     */
    private void init() {
        touchRadius = DisplayUtil.dp2px(getContext(), 15f);

        resetHelper = new MatrixAnimator();

        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(DisplayUtil.dp2px(getContext(), 8f));

        stretchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adedit_muscle_stretch);

        initPaints();
    }

    /**
     * Switching mode keeps selectedPoint but marks the body selected, so the frame is drawn at
     * once; initPaints ends with invalidate. A mode other than 0 or 1 draws nothing and ignores
     * moves.
     */
    public void setMode(int mode) {
        this.mode = mode;
        bodySelected = true;
        initPaints();
    }

    public void setRender(EditRenderView render) {
        this.renderView = render;
    }

    private void initPaints() {
        pointPaint.setColor(Color.parseColor("#FF5C85"));
        pointPaint.setStyle(Paint.Style.FILL);

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 2f));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("MuscleAdjustView", "onSizeChanged: w " + getWidth() + "  h " + getHeight() );
        // A new size throws away any edits: the default frame is centered again, committed as the
        // baseline and reported.
        layoutPoints(w, h);
        resetToOriginal();
        notifyListener();
    }

    /**
     * take the current points as the new original state
     */
    private void resetToOriginal() {
        // The copy must come first because updateEdges and updateCenter read originalPoints.
        saveOriginalPoints();
        updateEdges();
        updateCenter();
    }

    /**
     * save the original value of the points
     */
    private void saveOriginalPoints() {
        // save the original points
        System.arraycopy(points, 0, originalPoints, 0, points.length);
        // save the original handles
        System.arraycopy(handles, 0, originalHandles, 0, handles.length);
    }

    /**
     * update the four edges of a rect
     */
    private void updateEdges() {
        // up
        edges[0].set(originalPoints[0], originalPoints[1], originalPoints[2], originalPoints[3]);
        // right
        edges[1].set(originalPoints[2], originalPoints[3], originalPoints[6], originalPoints[7]);
        // bottom
        edges[2].set(originalPoints[6], originalPoints[7], originalPoints[4], originalPoints[5]);
        // left
        edges[3].set(originalPoints[4], originalPoints[5], originalPoints[0], originalPoints[1]);
    }

    /**
     * Update center
     */
    private void updateCenter() {
        // The center is the mean of the four baseline corners. For the default frame in a 1080 by
        // 1920 view, x = (315+765+315+765)/4 = 540 and y = (1216+1216+704+704)/4 = 960. It is the
        // pivot for reshape's rotate and scale and the start point of downLine and moveLine.
        center.set(0f, 0f);
        for (int i = 0; i < originalPoints.length; i += 2) {
            center.x += originalPoints[i];
            center.y += originalPoints[i + 1];
        }
        center.x /= 4f;
        center.y /= 4f;
    }

    /**
     * The given rect object is stored itself, not a copy, and the notification is posted so it
     * runs after this call returns.
     */
    public void setmImageRectF(RectF mImageRectF) {
        this.imageRect = mImageRectF;
        post(new Runnable() {
            @Override
            public void run() {
                notifyListener();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hiding only stops drawing; handleTouch and handleMultiTouch still change the frame.
        if (!visible) {
            return;
        }

        switch (mode) {
            case 0:
                drawGuide(canvas);
                break;
            case 1:
                drawCorners(canvas);
                break;
        }
    }

    private void drawGuide(Canvas canvas) {
        // If the last ACTION_DOWN hit no corner, edge or body, nothing is drawn until a later hit
        // or setMode.
        if (selectedPoint >= 0 || bodySelected) {
            // draw lines
            linePaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 1f));
            canvas.drawLine(points[0], points[1], points[2], points[3], linePaint);
            canvas.drawLine(points[2], points[3], points[6], points[7], linePaint);
            canvas.drawLine(points[6], points[7], points[4], points[5], linePaint);
            canvas.drawLine(points[4], points[5], points[0], points[1], linePaint);

            // draw the stretch icon centered on the second corner
            int imageWith = stretchBitmap.getWidth() / 2;
            int imageHeight = stretchBitmap.getHeight() / 2;
            canvas.drawBitmap(stretchBitmap, points[2] - imageWith, points[3] - imageHeight, pointPaint);

            // draw handles
            linePaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 4f));
            // These segments are rebuilt from the live points, unlike edges, which hold the
            // baseline, so handle visibility follows the shape while it is dragged.
            LineSegment up = new LineSegment();
            up.set(points[0], points[1], points[2], points[3]);
            LineSegment right = new LineSegment();
            right.set(points[2], points[3], points[6], points[7]);
            LineSegment bottom = new LineSegment();
            bottom.set(points[6], points[7], points[4], points[5]);
            LineSegment left = new LineSegment();
            left.set(points[4], points[5], points[0], points[1]);


            // A handle is drawn only for an edge longer than the 20 dp-based length. Handle slots
            // are 0-3 for edge 0-1, 4-7 for edge 2-0, 8-11 for edge 2-3 and 12-15 for edge 1-3.
            if (up.length() > DisplayUtil.dp2px(getContext(), 20f)) {
                canvas.drawLine(handles[0], handles[1], handles[2], handles[3], linePaint);
            }
            if (right.length() > DisplayUtil.dp2px(getContext(), 20f)) {
                canvas.drawLine(handles[12], handles[13], handles[14], handles[15], linePaint);
            }
            if (bottom.length() > DisplayUtil.dp2px(getContext(), 20f)) {
                canvas.drawLine(handles[8], handles[9], handles[10], handles[11], linePaint);
            }
            if (left.length() > DisplayUtil.dp2px(getContext(), 20f)) {
                canvas.drawLine(handles[4], handles[5], handles[6], handles[7], linePaint);
            }
        }

    }

    /**
     * Draw corners
     *
     * @param canvas canvas
     */
    private void drawCorners(Canvas canvas) {
        // Mode 1 draws the outline plus a circle on each of the four corners that dragPoint can
        // move.
        if (selectedPoint >= 0 || bodySelected) {
            // draw back lines
            linePaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 2f));
            canvas.drawLine(points[0], points[1], points[2], points[3], linePaint);
            canvas.drawLine(points[2], points[3], points[6], points[7], linePaint);
            canvas.drawLine(points[6], points[7], points[4], points[5], linePaint);
            canvas.drawLine(points[4], points[5], points[0], points[1], linePaint);

            // draw points
            float pointRadius = DisplayUtil.dp2px(getContext(), 6f);
            canvas.drawCircle(points[0], points[1], pointRadius, pointPaint);
            canvas.drawCircle(points[2], points[3], pointRadius, pointPaint);
            canvas.drawCircle(points[4], points[5], pointRadius, pointPaint);
            canvas.drawCircle(points[6], points[7], pointRadius, pointPaint);
        }
    }

    /**
     * Handle touch
     *
     * @param event touch event
     */
    public void handleTouch(MotionEvent event) {
        // getAction is used unmasked, so pointer down and up events match no case and only reach
        // the final invalidate.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // set touch matrix to a identity matrix
                touchMatrix.reset();
                // prepare down line
                downLine.set(center.x, center.y, event.getX(), event.getY());
                // Both lines start at the committed center and the finger. Moves compare
                // moveLine's end with downLine's end, so the finger's travel starts at zero here.
                moveLine.set(center.x, center.y, event.getX(), event.getY());
                // if one point is touched
                selectPoint(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // reshape points
                if (mode == 0) {
                    reshape(event);
                }

                // drag one point
                if (mode == 1) {
                    dragPoint(event);
                }

                // invalidate
                invalidate();
                break;
            // Committing on lift means the next gesture's hit tests and transforms start from the
            // shape just left.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // if point or body touched
                if (selectedPoint >= 0 || bodySelected) {
                    // keep the current shape as the new baseline
                    resetToOriginal();
                }
                // -1 coordinates mark no gesture. selectedPoint and bodySelected are kept, so the
                // frame stays drawn after the lift.
                downLine.reset();
                moveLine.reset();
                break;
        }

        invalidate();
    }

    /**
     * Touch select one point
     * @param event touch event
     */
    private void selectPoint(MotionEvent event) {
        // Hit tests use the baseline arrays, which match the live ones between gestures because
        // ACTION_UP commits them.
        float x = event.getX();
        float y = event.getY();
        selectedPoint = -1;
        bodySelected = false;
        // select points
        RectF rect = new RectF();
        // Corners take priority over edges, and edges over the body. A corner's test area is a
        // square of side 2 × touchRadius, and the first corner in index order wins where boxes
        // overlap.
        for (int i = 0; i < originalPoints.length; i += 2) {
            rect.set(originalPoints[i] - touchRadius, originalPoints[i + 1] - touchRadius,
                    originalPoints[i] + touchRadius, originalPoints[i + 1] + touchRadius);
            if (rect.contains(x, y)) {
                selectedPoint = i / 2;
                break;
            }
        }


        // select sides
        Region side = new Region();
        Path path = new Path();
        if (selectedPoint < 0) {
            // Edge i becomes selection 4 + i: 4 is corner 0 to 1, 5 is corner 1 to 3, 6 is corner
            // 3 to 2, and 7 is corner 2 to 0.
            for (int i = 0; i < edges.length; i++) {
                LineSegment line = edges[i];
                // collect current line segment
                Path horizontalPath = new Path();
                // The hit band is the union of the segment shifted ±touchRadius along x and
                // ±touchRadius along y. A near-vertical edge gets its width from the first shape,
                // and a near-horizontal edge from the second.
                Path verticalPath = new Path();
                // horizontal region
                horizontalPath.moveTo(line.startX - touchRadius, line.startY);
                horizontalPath.lineTo(line.startX + touchRadius, line.startY);
                horizontalPath.lineTo(line.endX + touchRadius, line.endY);
                horizontalPath.lineTo(line.endX - touchRadius, line.endY);
                horizontalPath.close();
                // vertical region
                verticalPath.moveTo(line.startX, line.startY - touchRadius);
                verticalPath.lineTo(line.startX, line.startY + touchRadius);
                verticalPath.lineTo(line.endX, line.endY + touchRadius);
                verticalPath.lineTo(line.endX, line.endY - touchRadius);
                verticalPath.close();

                // exclude regions
                path.reset();
                path.addPath(horizontalPath);
                path.addPath(verticalPath);
                side.setEmpty();
                // Region.setPath needs a clip, so the view bounds are used; touches outside the
                // view never hit, and the int casts truncate the touch position.
                side.setPath(path, new Region(0, 0, getWidth(), getHeight()));
                if (side.contains((int) x, (int) y)) {
                    selectedPoint = 4 + i;
                    break;
                }
            }
        }

        // if nothing touched
        if (selectedPoint < 0) {
            // inclusive region
            Path horizontalPath = new Path();
            Path verticalPath = new Path();
            // The first path walks the outline 0, 1, 3, 2; the second visits the corners in
            // crossed order. A touch inside either path sets bodySelected.
            horizontalPath.moveTo(originalPoints[0], originalPoints[1]);
            horizontalPath.lineTo(originalPoints[2], originalPoints[3]);
            horizontalPath.lineTo(originalPoints[6], originalPoints[7]);
            horizontalPath.lineTo(originalPoints[4], originalPoints[5]);
            horizontalPath.close();
            verticalPath.moveTo(originalPoints[0], originalPoints[1]);
            verticalPath.lineTo(originalPoints[4], originalPoints[5]);
            verticalPath.lineTo(originalPoints[2], originalPoints[3]);
            verticalPath.lineTo(originalPoints[6], originalPoints[7]);
            verticalPath.close();
            // exclude region
            path.reset();
            path.addPath(horizontalPath);
            path.addPath(verticalPath);
            side.setEmpty();
            side.setPath(path, new Region(0, 0, getWidth(), getHeight()));
            bodySelected = side.contains((int) x, (int) y);
        }
    }

    /**
     * drag one point of the rect
     *
     * @param event touch event
     */
    private void dragPoint(MotionEvent event) {
        moveLine.set(center.x, center.y, event.getX(), event.getY());
        // Only the chosen corner follows the finger, and the other three are read again from the
        // baseline on every move, so earlier moves in the same gesture leave no trace. An edge
        // selection (4 to 7) matches neither branch in this mode, so nothing moves.
        if (selectedPoint >= 0 && selectedPoint <= 3) {
            // left-top
            points[0] = selectedPoint == 0 ? event.getX() : originalPoints[0];
            points[1] = selectedPoint == 0 ? event.getY() : originalPoints[1];
            // right-top
            points[2] = selectedPoint == 1 ? event.getX() : originalPoints[2];
            points[3] = selectedPoint == 1 ? event.getY() : originalPoints[3];
            // left-bottom
            points[4] = selectedPoint == 2 ? event.getX() : originalPoints[4];
            points[5] = selectedPoint == 2 ? event.getY() : originalPoints[5];
            // right-bottom
            points[6] = selectedPoint == 3 ? event.getX() : originalPoints[6];
            points[7] = selectedPoint == 3 ? event.getY() : originalPoints[7];
            // update handles
            updateHandles();
            // notify image view
            notifyListener();

        } else if (bodySelected) {// move the whole frame
            // move distance
            touchMatrix.setTranslate(moveLine.endX - downLine.endX, moveLine.endY - downLine.endY);
            // The translation is the finger's total travel since ACTION_DOWN, applied to the
            // baseline arrays, so it does not build up from one event to the next.
            touchMatrix.mapPoints(points, originalPoints);
            touchMatrix.mapPoints(handles, originalHandles);
            notifyListener();
        }
    }

    /**
     * Each handle is centered on its edge's midpoint and reaches d along the edge's unit direction
     * both ways. With d = 30, edge 0 from (315,1216) to (765,1216) has length 450 and midpoint x
     * 540, giving handle ends at x 570 and 510. Matrix gestures map originalHandles instead, so
     * this runs only after non-uniform changes.
     */
    private void updateHandles() {
        // middles
        float up_cx = (points[0] + points[2]) / 2, up_cy = (points[1] + points[3]) / 2;
        float left_cx = (points[4] + points[0]) / 2, left_cy = (points[5] + points[1]) / 2;
        float bottom_cx = (points[4] + points[6]) / 2, bottom_cy = (points[5] + points[7]) / 2;
        float right_cx = (points[6] + points[2]) / 2, right_cy = (points[7] + points[3]) / 2;

        // deltas
        int d = DisplayUtil.dp2px(getContext(), 10f);
        float upLength = (float) Math.sqrt(Math.pow(points[2] - points[0], 2) + Math.pow(points[3] - points[1], 2));
        float leftLength = (float) Math.sqrt(Math.pow(points[4] - points[0], 2) + Math.pow(points[5] - points[1], 2));
        float bottomLength = (float) Math.sqrt(Math.pow(points[4] - points[6], 2) + Math.pow(points[5] - points[7], 2));
        float rightLength = (float) Math.sqrt(Math.pow(points[2] - points[6], 2) + Math.pow(points[3] - points[7], 2));

        // handle end points along each edge, around its middle
        handles[0] = up_cx + (d / upLength) * (points[2] - points[0]);
        handles[1] = up_cy + (d / upLength) * (points[3] - points[1]);
        handles[2] = up_cx - (d / upLength) * (points[2] - points[0]);
        handles[3] = up_cy - (d / upLength) * (points[3] - points[1]);
        handles[4] = left_cx + (d / leftLength) * (points[4] - points[0]);
        handles[5] = left_cy + (d / leftLength) * (points[5] - points[1]);
        handles[6] = left_cx - (d / leftLength) * (points[4] - points[0]);
        handles[7] = left_cy - (d / leftLength) * (points[5] - points[1]);
        handles[8] = bottom_cx + (d / bottomLength) * (points[6] - points[4]);
        handles[9] = bottom_cy + (d / bottomLength) * (points[7] - points[5]);
        handles[10] = bottom_cx - (d / bottomLength) * (points[6] - points[4]);
        handles[11] = bottom_cy - (d / bottomLength) * (points[7] - points[5]);
        handles[12] = right_cx + (d / rightLength) * (points[6] - points[2]);
        handles[13] = right_cy + (d / rightLength) * (points[7] - points[3]);
        handles[14] = right_cx - (d / rightLength) * (points[6] - points[2]);
        handles[15] = right_cy - (d / rightLength) * (points[7] - points[3]);
    }

    /**
     * The case is chosen by the ACTION_DOWN hit: corner 1 rotates and scales the whole frame about
     * center, an edge slides its two corners, and the body translates. Corners 0, 2 and 3 do
     * nothing in this mode.
     */
    private void reshape(MotionEvent event) {
        moveLine.set(center.x, center.y, event.getX(), event.getY());
        // rotate and scale corner
        if (selectedPoint == 1) {
            // Example: the finger went down 100 px from center and is now 150 px away, so scale =
            // 1.5. If its direction turned from 0° to 30°, angleDiffTo gives 30 and the frame
            // turns 30° toward +y.
            float scale = moveLine.length() / downLine.length();
            float angle = moveLine.angleDiffTo(downLine);

            touchMatrix.setScale(scale, scale, center.x, center.y);
            touchMatrix.postRotate(angle, center.x, center.y);

            touchMatrix.mapPoints(points, originalPoints);
            touchMatrix.mapPoints(handles, originalHandles);

            notifyListener();
        } else if (selectedPoint >= 4 && selectedPoint <= 7) {
            // dx and dy are the finger's total travel since ACTION_DOWN; each edge is driven by
            // just one of them.
            float dx = moveLine.endX - downLine.endX;
            float dy = moveLine.endY - downLine.endY;
            if (selectedPoint == 4) {
                // Edges 4 and 6 move by dy and shift sideways by dy / tan(angle), where angle is
                // the direction perpendicular to the opposite edge, whose corners this branch
                // leaves at their baseline. With a horizontal opposite edge the slope is 0, -1/0f
                // is -Infinity, atan gives -π/2, and dxx is about 0, so the edge moves straight up
                // or down.
                double angle = Math.atan(-1 / ((points[7] - points[5]) / (points[6] - points[4])));
                double dxx = dy / Math.tan(angle);
                points[0] = (float) (originalPoints[0] + dxx);
                points[1] = originalPoints[1] + dy;
                points[2] = (float) (originalPoints[2] + dxx);
                points[3] = originalPoints[3] + dy;
            } else if (selectedPoint == 5) {
                // Edges 5 and 7 move by dx and shift by dx · tan(angle) of the perpendicular to
                // the opposite edge. With a vertical opposite edge the slope is ±Infinity,
                // -1/slope is a signed zero, and dyy is 0.
                double angle = Math.atan(-1 / ((points[1] - points[5]) / (points[0] - points[4])));
                double dyy = dx * Math.tan(angle);
                points[2] = originalPoints[2] + dx;
                points[3] = (float) (originalPoints[3] + dyy);
                points[6] = originalPoints[6] + dx;
                points[7] = (float) (originalPoints[7] + dyy);
            } else if (selectedPoint == 6) {
                double angle = Math.atan(-1 / ((points[3] - points[1]) / (points[2] - points[0])));
                double dxx = dy / Math.tan(angle);
                points[4] = (float) (originalPoints[4] + dxx);
                points[5] = originalPoints[5] + dy;
                points[6] = (float) (originalPoints[6] + dxx);
                points[7] = originalPoints[7] + dy;
            } else {
                double angle = Math.atan(-1 / ((points[3] - points[7]) / (points[2] - points[6])));
                double dyy = dx * Math.tan(angle);
                points[0] = originalPoints[0] + dx;
                points[1] = (float) (originalPoints[1] + dyy);
                points[4] = originalPoints[4] + dx;
                points[5] = (float) (originalPoints[5] + dyy);
            }
            // An edge push changes the shape unevenly, so handles are recomputed from the live
            // corners instead of mapped from the baseline.
            updateHandles();
            notifyListener();
        } else if (bodySelected) {
            // move distance
            touchMatrix.setTranslate(moveLine.endX - downLine.endX, moveLine.endY - downLine.endY);
            touchMatrix.mapPoints(points, originalPoints);
            touchMatrix.mapPoints(handles, originalHandles);
            notifyListener();
        }
    }

    /**
     * Inner line segment
     */
    private static class LineSegment {
        /**
         * -1 in every coordinate is the reset state.
         */
        float startX = -1f, startY = -1;
        float endX = -1, endY = -1;

        float length() {
            return (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        }

        /**
         * Returns degrees in [0, 360), measured from +x toward +y. asin gives the 0 to 90
         * reference angle, and the sign tests unfold it into the right quadrant. Example: dx = -1,
         * dy = 1 gives 45, then 180 - 45 = 135. A zero-length segment returns 0.
         */
        private float angle() {
            float dx = endX - startX;
            float dy = endY - startY;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            if (length == 0) {
                return 0;
            } else {
                float angle = (float) (Math.asin(Math.abs(dy) / length) * (180 / Math.PI));
                if (dx <= 0 && dy >= 0) {
                    angle = 180f - angle;
                }
                if (dx <= 0 && dy < 0) {
                    angle = 180f + angle;
                }
                if (dx > 0 && dy < 0) {
                    angle = 360f - angle;
                }
                return angle;
            }
        }

        void set(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public void reset() {
            startX = startY = endX = endY = -1f;
        }

        float ratioTo(LineSegment another) {
            return length() / another.length();
        }

        /**
         * The result is this angle minus b's, wrapped into [0, 360); for example, 10 against 350
         * gives -340 + 360 = 20.
         */
        float angleDiffTo(LineSegment b) {
            float a1 = angle();
            float a0 = b.angle();
            float diff = a1 - a0;
            if (a1 < a0) {
                diff += 360;
            }
            return diff;
        }

        /**
         * Midpoint shift between two segments. Example: fingers at x 100 and 300 moving to 120 and
         * 340 give (460 - 400) / 2 = 30.
         */
        float deltaX(LineSegment b) {
            return (startX + endX - b.startX - b.endX) / 2;
        }

        float deltaY(LineSegment b) {
            return (startY + endY - b.startY - b.endY) / 2;
        }

        float centerX() {
            return ((startX + endX) / 2);
        }

        float centerY() {
            return ((startY + endY) / 2);
        }

        @Override
        public String toString() {
            return "from: " + startX + ", " + startY + "\tto: " + endX + ", " + endY;
        }
    }

    /**
     * Notify listener
     */
    private void notifyListener() {
        // view size
        int width = getWidth();
        int height = getHeight();

        // width and height of image
        float imageWidth = 0, imageHeight = 0;
        if (!imageRect.isEmpty()) {
            float sx = width / imageRect.width();
            float sy = height / imageRect.height();
            float scale = Math.min(sx, sy);
            imageWidth = imageRect.width() * scale;
            imageHeight = imageRect.height() * scale;
        }

        // Each corner, in order 0 to 3, goes through mapToRender, and its y is replaced by 1 - y,
        // so a normalized 0.2 is reported as 0.8. A new array is built on each call.
        float[] newCorners = new float[8];
        for (int i = 0; i < points.length; i += 2) {
            // map to render coordinates
            float[] mappedPoints = mapToRender(new PointF(points[i], points[i + 1]));
            newCorners[i] = mappedPoints[0];
            newCorners[i + 1] = 1 - mappedPoints[1];
        }

        // This runs on every move event of a gesture; without a listener the corners are dropped.
        if (adjustListener != null) {
            adjustListener.onAdjust(newCorners);
        }
    }

    /**
     * Posted so it runs later on the UI thread with the size at that time. Like onSizeChanged, it
     * discards edits and restores the default frame.
     */
    public void reinitLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                layoutPoints(getWidth(), getHeight());
                resetToOriginal();
                notifyListener();
            }
        });
    }

    public void hide() {
        visible = false;
        invalidate();
    }

    public void show() {
        visible = true;
        invalidate();
    }

    /**
     * Centers an imageSize[0] by imageSize[1] frame in view pixels, with corners 0 and 1 at the
     * larger y. For 1080 by 1920, x is 315 and 765, and y is 1216 for corners 0 and 1 and 704 for
     * corners 2 and 3. Only the live arrays are written, so callers follow with resetToOriginal.
     */
    private void layoutPoints(int width, int height) {
        points[0] = width / 2f - imageSize[0] / 2f;
        points[1] = height / 2f + imageSize[1] / 2f;
        points[2] = width / 2f + imageSize[0] / 2f;
        points[3] = height / 2f + imageSize[1] / 2f;
        points[4] = width / 2f - imageSize[0] / 2f;
        points[5] = height / 2f - imageSize[1] / 2f;
        points[6] = width / 2f + imageSize[0] / 2f;
        points[7] = height / 2f - imageSize[1] / 2f;

        // Handles start horizontal or vertical, ±d about each edge midpoint: the same segments
        // updateHandles gives for an axis-aligned frame.
        int d = DisplayUtil.dp2px(getContext(), 10f);
        // top handle(sub) point of left-top and right-top
        handles[0] = (points[0] + points[2]) / 2 - d;
        handles[1] = points[1];
        handles[2] = (points[0] + points[2]) / 2 + d;
        handles[3] = points[1];

        // left handle(sub) point of left-top and left-bottom
        handles[4] = points[0];
        handles[5] = (points[1] + points[5]) / 2 - d;
        handles[6] = points[0];
        handles[7] = (points[1] + points[5]) / 2 + d;

        // bottom handle(sub) point of left-bottom and right-bottom
        handles[8] = (points[4] + points[6]) / 2 - d;
        handles[9] = points[5];
        handles[10] = (points[4] + points[6]) / 2 + d;
        handles[11] = points[5];

        // right handle(sub) point of right-bottom and right-top
        handles[12] = points[6];
        handles[13] = (points[3] + points[7]) / 2 - d;
        handles[14] = points[6];
        handles[15] = (points[3] + points[7]) / 2 + d;
    }

    /**
     * Masked actions are used so pointer index bits do not matter, and only pointers 0 and 1 are
     * read. Events are ignored while resetHelper reports it is animating.
     */
    public void handleMultiTouch(MotionEvent event) {
        // ignore touches while the reset animation runs
        if (isAnimating()) {
            return;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Gives the first move a line from this pinch to compare with, not the reset state
                // or an older pinch.
                pinchStartLine.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                // set to current line
                pinchCurrentLine.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                // delta xy
                float dx = pinchCurrentLine.deltaX(pinchStartLine);
                float dy = pinchCurrentLine.deltaY(pinchStartLine);

                // apply translate
                touchMatrix.postTranslate(dx, dy);

                // apply scale
                float scale = pinchCurrentLine.ratioTo(pinchStartLine);
                // Scales about the current finger midpoint after the translation; for example,
                // fingers 200 px apart now 220 px apart give a ratio of 1.1.
                touchMatrix.postScale(scale, scale, pinchCurrentLine.centerX(), pinchCurrentLine.centerY());
                // The cap post-scales by 2 / scale, so 2.5 becomes 2.5 × 0.8 = 2.0.
                scale = getScaleFactor(touchMatrix);
                //限制最大的放大系数为 2.f 倍
                if (scale > 2.f) {
                    float nScale = 2.f / scale;
                    touchMatrix.postScale(nScale, nScale, pinchCurrentLine.centerX(), pinchCurrentLine.centerY());
                }

                // The baseline is mapped through the accumulated matrix, so during the pinch the
                // live frame is the baseline transformed by touchMatrix.
                touchMatrix.mapPoints(points, originalPoints);
                touchMatrix.mapPoints(handles, originalHandles);
                notifyListener();

                // copy current line
                pinchStartLine.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger below 1× hands touchMatrix and the identity to resetHelper,
                // undoing both pan and zoom. Otherwise the pinched shape becomes the baseline and
                // the matrix starts again from identity.
                if (getScaleFactor(touchMatrix) < 1) {
                    resetScale();
                } else {
                    // keep the current shape as the new baseline
                    resetToOriginal();
                    touchMatrix.reset();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        invalidate();
    }

    /**
     * Reads only the x scale entry; translation and skew are ignored.
     */
    private float getScaleFactor(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        return scaleX;
    }


    /**
     * The target is the identity matrix; the refresh listener maps the baseline through each
     * matrix it is given.
     */
    public void resetScale() {
        Matrix finalMatrix = new Matrix();

        resetHelper.animateTo(touchMatrix, finalMatrix, getOnRefreshListener());
    }

    public boolean isAnimating() {
        return resetHelper.isAnimating();
    }

    /**
     * Created once and reused. Only when a given matrix's x scale is exactly 1 is the shape
     * committed as the baseline and the view redrawn; for other matrices this listener just
     * updates the arrays.
     */
    private MatrixRefreshListener getOnRefreshListener() {
        if (refreshListener == null) {
            refreshListener = new MatrixRefreshListener() {
                @Override
                public void onRefresh(Matrix newMatrix) {
                    newMatrix.mapPoints(points, originalPoints);
                    newMatrix.mapPoints(handles, originalHandles);
                    if (getScaleFactor(newMatrix) == 1.f) {
                        resetToOriginal();
                        MuscleAdjustView.this.invalidate();
                    }
                }
            };
        }
        return refreshListener;
    }

    /**
     * Copies the point into a new two-element array, which normalizePoints then updates in place;
     * with no render view the screen coordinates come back unchanged.
     */
    private float[] mapToRender(PointF point) {
        float[] dst = new float[]{point.x, point.y};

        if (renderView != null) {
            renderView.getScaleView().normalizePoints(dst);
        }
        return dst;
    }

    /**
     * Returns entry 0 of the render view's touch matrix, or 0 when there is no render view, since
     * the array starts zeroed.
     */
    private float getMatrixScale() {
        float[] values = new float[9];
        if (renderView != null) {
            renderView.getScaleView().getTouchMatrix().getValues(values);
        }
        return values[0];
    }

    public void setOnAdjustChangedListener(OnAdjustChangedListener listener) {
        this.adjustListener = listener;
    }

    /**
     * Receives 8 floats, x then y for corners 0 to 3, normalized and y-flipped by notifyListener.
     */
    public interface OnAdjustChangedListener {
        public void onAdjust(float[] points);
    }
}
