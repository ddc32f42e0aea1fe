/*
 * Draws and edits the crop window over the rect where the image is shown, which the owner sets
 * through setBitmapRect. The window's coordinates are not fields of this view but the four Edge
 * constants, which as enum constants are one shared set for the whole process; getCropRect reads
 * them, and resetCropWindow, moveWindow and moveEdge write them. On press the touch handler
 * decides once whether an edge or the inside is held, then each move applies only the delta since
 * the previous event. A new image rect, a change of ratio mode, a new fixed ratio or a new margin
 * each reset the window to the centred default.
 */
package com.cydelor.editor.crop.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.crop.cropwindow.edge.Edge;

/**
 * The crop window over the image: a frame with guidelines and a dimmed outside. A drag inside
 * the window moves it, a drag near an edge moves that edge (both edges of the axis keep the
 * aspect ratio when it is fixed); the window stays on the image.
 */
public class CropOverlayView extends View {
    /**
     * Distance in dp within which a press grabs an edge; findEdge multiplies it by the density,
     * giving 72 px at density 3.
     */
    private static final float TOUCH_SLOP_DP = 24f;

    private final Rect bitmapRect = new Rect();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint guidePaint = new Paint();
    /**
     * Default 1 shows the guidelines only while the window is being dragged.
     */
    private int guidelines = 1;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Fraction of the image's width and height left outside the window on reset; 0.1 gives a
     * window of 90% before the ratio is applied.
     */
    private float marginPercent = 0.1f;
    private boolean showOverlay = true;
    private boolean enableMove = true;
    private boolean enableResize = true;
    /**
     * At most one of pressedEdge and pressedInside is set on press; both are cleared when the
     * gesture ends.
     */
    private Edge pressedEdge;
    private boolean pressedInside;
    /**
     * The previous pointer position, so each move applies an incremental delta rather than the
     * total since the press.
     */
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setBitmapRect(Rect rect) {
        bitmapRect.set(rect);
        // A new image rect discards the current window.
        resetCropWindow();
    }

    /** 0: no guidelines, 1: while touched, 2: always. */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        // Non-positive values are ignored, so the ratio stays positive and the divisions in
        // resetCropWindow and moveEdge never divide by zero.
        if (x > 0 && y > 0) {
            aspectRatioX = x;
            aspectRatioY = y;
            // In free mode the ratio is only stored; it takes effect when fixed mode is switched
            // on, which resets the window.
            if (fixedAspectRatio) {
                resetCropWindow();
            }
        }
    }

    public void setMarginPercent(float percent) {
        marginPercent = percent;
        resetCropWindow();
    }

    public void setShowOverlay(boolean show) {
        showOverlay = show;
        invalidate();
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    public void setEnableMove(boolean enable) {
        enableMove = enable;
    }

    public void setEnableResize(boolean enable) {
        enableResize = enable;
    }

    /**
     * Returns a new RectF on each call, so callers may change it without moving the window.
     */
    public RectF getCropRect() {
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    /** The largest window of the ratio (or the whole image) inside the image, less the margin. */
    public void resetCropWindow() {
        // Before the image rect is known the edges are left untouched.
        if (bitmapRect.isEmpty()) {
            return;
        }
        float width = bitmapRect.width() * (1 - marginPercent);
        float height = bitmapRect.height() * (1 - marginPercent);
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            // Example: an image rect of 1000x500 with margin 0.1 gives 900x450; at ratio 1 the
            // proportion 2 exceeds 1, so the width drops to 450, giving a centred 450x450 window.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        Edge.LEFT.setCoordinate(bitmapRect.exactCenterX() - width / 2);
        Edge.RIGHT.setCoordinate(bitmapRect.exactCenterX() + width / 2);
        Edge.TOP.setCoordinate(bitmapRect.exactCenterY() - height / 2);
        Edge.BOTTOM.setCoordinate(bitmapRect.exactCenterY() + height / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect.isEmpty()) {
            return;
        }
        RectF crop = getCropRect();
        // The four mask strips tile the outside: above and below span the full width, left and
        // right only run between crop.top and crop.bottom, so no area is darkened twice.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, crop.top, maskPaint);
        canvas.drawRect(bitmapRect.left, crop.bottom, bitmapRect.right, bitmapRect.bottom, maskPaint);
        canvas.drawRect(bitmapRect.left, crop.top, crop.left, crop.bottom, maskPaint);
        canvas.drawRect(crop.right, crop.top, bitmapRect.right, crop.bottom, maskPaint);
        // With the overlay hidden the mask is still drawn, but not the guidelines or the frame.
        if (!showOverlay) {
            return;
        }
        if (guidelines == 2 || (guidelines == 1 && (pressedInside || pressedEdge != null))) {
            // Two lines per axis, at one third and two thirds of the window.
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3;
                float y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, guidePaint);
                canvas.drawLine(crop.left, y, crop.right, y, guidePaint);
            }
        }
        canvas.drawRect(crop, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the events on; with moving off, this return also stops resizing,
        // because the check comes before any edge test.
        if (!enableMove || bitmapRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With resizing off no edge is found, so a press near an edge but inside the
                // window moves the window instead.
                pressedEdge = enableResize ? findEdge(x, y) : null;
                pressedInside = pressedEdge == null && getCropRect().contains(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // A press on neither an edge nor the inside returns false, so under Android's
                // touch dispatch this view gets no further events of that gesture.
                return pressedEdge != null || pressedInside;
            case MotionEvent.ACTION_MOVE:
                if (pressedEdge != null) {
                    // A side edge uses only the horizontal delta; the top and bottom edges use
                    // only the vertical one.
                    moveEdge(pressedEdge, pressedEdge == Edge.LEFT || pressedEdge == Edge.RIGHT ? x - lastX : y - lastY);
                } else if (pressedInside) {
                    moveWindow(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Any other action, including up and cancel, ends the drag and hides the touch-only
            // guidelines.
            default:
                pressedEdge = null;
                pressedInside = false;
                invalidate();
                return true;
        }
    }

    private Edge findEdge(float x, float y) {
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        RectF crop = getCropRect();
        // The bands reach slop beyond the window so presses just outside a corner still count;
        // since the checks run in order, LEFT and RIGHT win over TOP and BOTTOM at a corner.
        boolean inRows = y > crop.top - slop && y < crop.bottom + slop;
        boolean inColumns = x > crop.left - slop && x < crop.right + slop;
        if (inRows && Math.abs(x - crop.left) < slop) return Edge.LEFT;
        if (inRows && Math.abs(x - crop.right) < slop) return Edge.RIGHT;
        if (inColumns && Math.abs(y - crop.top) < slop) return Edge.TOP;
        if (inColumns && Math.abs(y - crop.bottom) < slop) return Edge.BOTTOM;
        return null;
    }

    private void moveWindow(float dx, float dy) {
        // Clamps the move so the window stays on the image: with the left edge at 120,
        // bitmapRect.left at 100 and dx of -50, dx becomes -20.
        dx = Math.max(bitmapRect.left - Edge.LEFT.getCoordinate(), Math.min(dx, bitmapRect.right - Edge.RIGHT.getCoordinate()));
        dy = Math.max(bitmapRect.top - Edge.TOP.getCoordinate(), Math.min(dy, bitmapRect.bottom - Edge.BOTTOM.getCoordinate()));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    private void moveEdge(Edge edge, float distance) {
        // Smallest size the dragged dimension may shrink to, 40 dp in pixels.
        float min = 40 * getResources().getDisplayMetrics().density;
        float width = Edge.getWidth();
        float height = Edge.getHeight();
        // A positive grow enlarges the window: dragging the left or top edge outward gives a
        // negative distance, which is why its sign is flipped.
        float grow = edge == Edge.LEFT || edge == Edge.TOP ? -distance : distance;
        if (edge == Edge.LEFT || edge == Edge.RIGHT) {
            grow = Math.max(grow, min - width);
        } else {
            grow = Math.max(grow, min - height);
        }
        float newWidth = edge == Edge.LEFT || edge == Edge.RIGHT ? width + grow : width;
        float newHeight = edge == Edge.TOP || edge == Edge.BOTTOM ? height + grow : height;
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (edge == Edge.LEFT || edge == Edge.RIGHT) {
                // Example: at 4:3 a new width of 400 gives a height of 300.
                newHeight = newWidth / ratio;
            } else {
                newWidth = newHeight * ratio;
            }
        }
        RectF next = getCropRect();
        if (edge == Edge.LEFT) next.left = next.right - newWidth;
        if (edge == Edge.RIGHT) next.right = next.left + newWidth;
        if (edge == Edge.TOP) next.top = next.bottom - newHeight;
        if (edge == Edge.BOTTOM) next.bottom = next.top + newHeight;
        // In fixed mode the other axis changes symmetrically about the window's centre, keeping
        // the ratio.
        if (fixedAspectRatio && (edge == Edge.LEFT || edge == Edge.RIGHT)) {
            next.top = next.centerY() - newHeight / 2;
            next.bottom = next.top + newHeight;
        } else if (fixedAspectRatio) {
            next.left = next.centerX() - newWidth / 2;
            next.right = next.left + newWidth;
        }
        // A result that would leave the image is dropped whole rather than clamped, so the window
        // stays where the previous move left it.
        if (next.left < bitmapRect.left || next.top < bitmapRect.top
                || next.right > bitmapRect.right || next.bottom > bitmapRect.bottom) {
            return;
        }
        // All four edges are written together only after the checks pass, so a rejected move
        // leaves the window unchanged.
        Edge.LEFT.setCoordinate(next.left);
        Edge.TOP.setCoordinate(next.top);
        Edge.RIGHT.setCoordinate(next.right);
        Edge.BOTTOM.setCoordinate(next.bottom);
    }
}
