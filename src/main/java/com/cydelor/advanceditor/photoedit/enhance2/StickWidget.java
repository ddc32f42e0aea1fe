/*
 * Wraps one editable item, either a bitmap stamp or a text sticker, together with a StickEnhance
 * controller that draws and hit-tests its menu buttons. The item's matrix holds the sticker's
 * placement. One-finger touches drag the item or a menu button, and two-finger touches move,
 * pinch-scale and rotate it. Each gesture ends by clamping size and position and mapping the menus
 * onto the new matrix. setDisplayRect fills srcPoints through updateSize, and setContainerRect
 * sets bounds and the size limits that clampSize depends on. Menu taps arrive through
 * onEnhanceSelected and go to the StickWidgetListener as copy, delete, rotate or flip.
 */
package com.cydelor.advanceditor.photoedit.enhance2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.advanceditor.photoedit.font.FontTextSticker;
import com.cydelor.advanceditor.photoedit.stamp.BitmapStampItem;
import com.cydelor.common.ui.editor.EditorItem;
import com.cydelor.common.utils.DisplayUtil;

import java.util.List;

/**
 * 单个贴纸组件，能够显示图片或文字，支持拖拽缩放
 */
public class StickWidget implements StickEnhance.EnhanceListener {

    /**
     * 贴纸操作监听器
     */
    public interface StickWidgetListener {
        void onTap(StickWidget widget);

        void onCopy(StickWidget widget);

        void onDelete(StickWidget widget);

        void onRotate(StickWidget widget);

        void onFlip(StickWidget widget);
    }

    protected Context context = null;
    protected EditorItem editView = null;
    private StickEnhance controller;
    private StickWidgetListener listener;

    /**
     * These record what the current one-finger touch-down hit. At most one is set on a touch-down,
     * and both are reset on release and by any multi-touch event.
     */
    private boolean isDraggingContent = false;
    private boolean isDraggingControl = false;
    /**
     * During a pinch, lastPoint holds pointer 0 and downPoint holds pointer 1, so their roles
     * differ from one-finger handling.
     */
    private PointF lastPoint;
    private PointF downPoint;
    private PointF currentPoint;

    private Bitmap bitmap = null;
    /**
     * For text stickers this holds the text, and copy uses it to rebuild a text sticker when there
     * is no bitmap.
     */
    private String path = null;         // 路径或文字
    /**
     * Ensures the first container rect centres the item, while later container rects only update
     * the limits.
     */
    private boolean needCenter = true;  // 是否需要居中

    /**
     * The last non-null container rect, which copy reuses for the new widget.
     */
    private RectF bounds = null;
    /**
     * Holds the item-space corners (width, height) and (0, 0). clampSize maps them through the
     * item matrix into dstPoints.
     */
    private float[] srcPoints = new float[4];
    private float[] dstPoints = new float[4];
    /**
     * The zoom of the surrounding view, at least 1. Finger movement is divided by it so a drag
     * follows the finger on a zoomed canvas.
     */
    private float scale = 1.0f;
    /**
     * Bounds on half the item's diagonal, derived from the container diagonal in setContainerRect.
     */
    private float minSize;
    private float maxSize;
    /**
     * Multiplies minSize and maxSize in clampSize. It is never below 1.
     */
    private float scaleLimit = 1.0f;

    public StickWidget(Context context) {
        this.context = context;
        // The controller reports menu taps back to this widget through onEnhanceSelected.
        controller = new StickEnhance(context);
        controller.setListener(this);
    }

    public StickWidget(Context context, Bitmap bitmap) {
        this(context);
        this.bitmap = bitmap;
        editView = new BitmapStampItem(context, bitmap);
    }

    public StickWidget(Context context, String text) {
        this(context);
        path = text;
        editView = new FontTextSticker(context, text);
        // Text stickers start at a text size of 26dp converted to pixels.
        editView.setTextSize((float) DisplayUtil.dpToPx(this.context, 26.0f));
    }

    public void addButton(EnhanceMenu button) {
        // Recreates a controller if none exists. A controller created here has no listener set.
        if (controller == null) {
            controller = new StickEnhance(context);
        }
        controller.addMenu(button);
    }

    public void addButtons(List<EnhanceMenu> buttons) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        for (int i = 0; i < buttons.size(); ++i) {
            addButton(buttons.get(i));
        }
    }

    /**
     * 根据当前内容的宽高来设置矩形的尺寸
     */
    protected void updateSize() {
        float width = editView.getWidth();
        float height = editView.getHeight();
        srcPoints[0] = width;
        srcPoints[1] = height;
        srcPoints[2] = 0;
        srcPoints[3] = 0;

        // The controller is given the same unscaled item size so it can place its menus.
        controller.setSize(width, height);
    }

    public void setDisplayRect(RectF rect) {
        editView.setViewRect(rect);
        updateSize();
    }

    public void setContainerRect(RectF rect) {
        // A null rect is ignored, so the previous bounds and limits stay in effect.
        if (rect == null) {
            return;
        }
        bounds = rect;
        if (needCenter) {
            // Moves the item so it sits in the middle of the container. For a 600x800 container
            // and a 200x100 item this translates by (200, 350).
            float centerX = (bounds.width() - editView.getWidth()) / 2;
            float centerY = (bounds.height() - editView.getHeight()) / 2;
            editView.translate(centerX, centerY);

            needCenter = false;
        }

        // Half of the container diagonal: 600x800 gives 500, so minSize is 25 and maxSize is 500.
        double dist = Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height());
        dist /= 2;
        minSize = (float) (dist * 0.05);
        maxSize = (float) (dist * 1.0);

        updateControls();
    }

    public void setScale(float current, float limit) {
        // Both values are raised to 1 when smaller, so zooming out never shrinks drags or limits.
        scaleLimit = limit;
        if (limit < 1.0f) {
            scaleLimit = 1;
        }
        if (1 > current) {
            current = 1.0f;
        }
        scale = current;
        if (controller != null) {
            controller.setScale(current);
        }
    }

    /**
     * 限制缩放倍数
     */
    protected void clampSize() {
        // The item-space corners are mapped through the current matrix, and size is half the
        // distance between them. With minSize 25 and scaleLimit 2, the lower limit is 50. A mapped
        // half-diagonal of 20 is then scaled by 2.5 back to 50.
        Matrix m = editView.getMatrix();
        m.mapPoints(dstPoints, srcPoints);

        // 左上角到右下角距离的一半
        float tl_x = dstPoints[0];
        float tl_y = dstPoints[1];
        float br_x = dstPoints[2];
        float br_y = dstPoints[3];
        double size = Math.sqrt((br_x - tl_x) * (br_x - tl_x) +
                (br_y - tl_y) * (br_y - tl_y)) / 2.0;

        Log.d("StickWidget", "----min--- " + maxSize + "  " + minSize);
        float minLimit = minSize * scaleLimit;
        float maxLimit = maxSize * scaleLimit;
        if (size < minLimit) {
            float s = (float) (minLimit / size);
            editView.scale(s, s);
            // Only this branch re-maps the menus itself. Callers follow clampSize with
            // updateControls in either case.
            controller.mapMenus(editView.getMatrix());
        } else if (size > maxLimit) {
            float s = (float) (maxLimit / size);
            editView.scale(s, s);
        }
    }

    /**
     * 保证贴纸在显示区内
     */
    public void clampToBounds() {
        // Moves the item only when it lies wholly beyond an edge of the view rect, and then pulls
        // it back so 25dp of it overlaps that edge. For example, if its right edge is at -40 and
        // the view starts at 0, dx is 40 + 25dp.
        float dx = 0;
        float dy = 0;
        boolean need = false;
        float curBounds = DisplayUtil.dpToPx(context, 25.0f);

        // The item's own bounds are mapped through its matrix to get the on-screen box after
        // rotation and scaling.
        RectF helpRect = new RectF(editView.getBounds());
        Matrix m = editView.getMatrix();
        m.mapRect(helpRect);
        if (helpRect.right < editView.getViewRect().left) {
            dx = editView.getViewRect().left - helpRect.right + curBounds;
            need = true;
        }
        if (helpRect.left > editView.getViewRect().right) {
            dx = editView.getViewRect().right - helpRect.left - curBounds;
            need = true;
        }
        if (helpRect.bottom < editView.getViewRect().top) {
            dy = editView.getViewRect().top - helpRect.bottom + curBounds;
            need = true;
        }
        if (helpRect.top > editView.getViewRect().bottom) {
            dy = editView.getViewRect().bottom - helpRect.top - curBounds;
            need = true;
        }

        if (need) {
            editView.translate(dx, dy);
        }
    }

    public void updateControls() {
        // Maps the menus both plainly and with the view zoom, so the buttons follow any change to
        // the item matrix.
        controller.mapMenus(editView.getMatrix());
        controller.mapMenusScaled(editView.getMatrix());
    }

    public void syncMatrix() {
        controller.mapMenus(editView.getMatrix());
    }

    public void setControlState(boolean selected, boolean menu) {
        controller.setFlip(selected, menu);
    }

    public void setListener(StickWidgetListener l) {
        listener = l;
    }

    public void notifyTap() {
        if (listener != null) {
            listener.onTap(this);
        }
    }

    @Override
    public void onEnhanceSelected(int menu) {
        if (listener == null) {
            return;
        }
        switch (menu) {
            case 4:
                listener.onCopy(this);
                break;
            case 5:
                listener.onDelete(this);
                break;
            case 6:
                listener.onRotate(this);
                break;
            case 7:
                listener.onFlip(this);
                break;
        }
    }

    public void draw(Canvas canvas) {
        editView.draw(canvas);
        controller.drawMenus(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The touch points are allocated on first use and then reused for every event.
        if (lastPoint == null) {
            lastPoint = new PointF();
        }
        if (downPoint == null) {
            downPoint = new PointF();
        }
        if (currentPoint == null) {
            currentPoint = new PointF();
        }
        int count = event.getPointerCount();
        switch (count) {
            case 1:
                return onSingleTouch(event);
            case 2:
                return onMultiTouch(event);
            default:
                return false;
        }
    }

    protected boolean onSingleTouch(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                downPoint.set(event.getX(), event.getY());
                currentPoint.set(event.getX(), event.getY());
                // Menu buttons are hit-tested before the item, so a button overlapping the item
                // takes the touch.
                if (controller.selectAt(event.getX(), event.getY())) {
                    isDraggingControl = true;
                    result = true;
                } else if (editView.containsPoint(event.getX(), event.getY())) {
                    isDraggingContent = true;
                    result = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDraggingContent) {
                    // 拖动贴纸
                    result = true;
                    // Dividing by the view zoom converts a screen delta to content space. At scale
                    // 2, a 40px finger move translates the item by 20.
                    float dx = (event.getX() - lastPoint.x) / scale;
                    float dy = (event.getY() - lastPoint.y) / scale;
                    editView.translate(dx, dy);
                } else if (isDraggingControl) {
                    // 如果有控制按钮选中，则拖动控制按钮
                    currentPoint.set(event.getX(), event.getY());
                    if (controller.isScaleSelected()) {
                        return true;
                    } else if (controller.isStretchSelected()) {
                        result = true;
                        // The controller computes the new matrix from the current and previous
                        // points within the given size bounds, and the result is copied into the
                        // item's matrix.
                        Matrix m = controller.transformSelected(currentPoint, lastPoint,
                                editView.getMatrix(), maxSize * 1.42f, minSize);
                        editView.getMatrix().set(m);
                    }
                }
                // lastPoint is updated after every move, so each move applies only the change
                // since the previous event.
                lastPoint.set(event.getX(), event.getY());
                updateControls();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPoint.set(event.getX(), event.getY());
                // The distance from the touch-down point, in content units, decides whether the
                // release counts as a tap.
                float xFlag = Math.abs((event.getX() - downPoint.x) / scale);
                float yFlag = Math.abs((event.getY() - downPoint.y) / scale);

                if (isDraggingContent) {
                    result = true;
                    // A content release within the slop fires onTap. The item is then clamped and
                    // its menus re-mapped whether or not it was a tap.
                    if (xFlag < controller.getTouchSlop() * scale && yFlag < controller.getTouchSlop() * scale) {
                        notifyTap();
                    }
                    clampSize();
                    clampToBounds();
                    updateControls();
                } else if (isDraggingControl) {
                    if (controller.isScaleSelected()) {
                        // A release on the scale button counts only when the finger stayed within
                        // the touch slop. It then fires the controller's selected notification.
                        if (xFlag < controller.getTouchSlop() && yFlag < controller.getTouchSlop()) {
                            result = true;
                            controller.notifySelected();
                        }
                    } else if (controller.isStretchSelected()) {
                        clampSize();
                        clampToBounds();
                        updateControls();
                        // 拉伸结束后直接返回，不清除拖动和选中状态
                        return true;
                    }
                }
                // Clears drag state and the controller's selected button so the next touch starts
                // fresh.
                isDraggingContent = false;
                isDraggingControl = false;
                controller.clearSelection();
                break;
        }
        return result;
    }

    protected boolean onMultiTouch(MotionEvent event) {
        // A second finger cancels any one-finger drag in progress.
        isDraggingContent = false;
        isDraggingControl = false;
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any pointer.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Seeds the previous positions of both pointers so the first move has a baseline.
                lastPoint.set(event.getX(0), event.getY(0));
                downPoint.set(event.getX(1), event.getY(1));
                break;

            case MotionEvent.ACTION_MOVE:
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                // The translation is the mean movement of the two pointers. If pointer 0 moves +10
                // and pointer 1 moves +20 in x, dx is 15.
                float dx = (x1 - lastPoint.x + x2 - downPoint.x) / 2;
                float dy = (y1 - lastPoint.y + y2 - downPoint.y) / 2;
                editView.translate(dx, dy);
                float s = calcPinchScale(x1, y1, x2, y2);
                editView.scale(s, s);
                float r = calcRotation(x1, y1, x2, y2);
                editView.rotate(r);

                lastPoint.set(x1, y1);
                downPoint.set(x2, y2);
                break;

            // When one finger lifts, the pinch ends and the size and position are clamped as after
            // a drag.
            case MotionEvent.ACTION_POINTER_UP:
                clampSize();
                clampToBounds();
                updateControls();
                break;
        }
        return true;
    }

    protected float calcPinchScale(float x1, float y1, float x2, float y2) {
        // The scale factor is the new pointer distance over the previous one. Going from 100px
        // apart to 150px gives 1.5.
        double lastSize = Math.sqrt((lastPoint.x - downPoint.x) * (lastPoint.x - downPoint.x) +
                (lastPoint.y - downPoint.y) * (lastPoint.y - downPoint.y));
        float sizeX = x1 - x2;
        float sizeY = y1 - y2;
        return (float) (Math.sqrt(sizeX * sizeX + sizeY * sizeY) / lastSize);
    }

    protected float calcRotation(float x1, float y1, float x2, float y2) {
        // atan alone only covers a half-turn, so adding PI when dx is negative extends the angle
        // to the full circle. A previous vector of (10, 0) gives 0, a current one of (10, 10)
        // gives PI/4, and r is 45 degrees.
        double lastDy = lastPoint.y - downPoint.y;
        double lastDx = lastPoint.x - downPoint.x;
        double lastArc = Math.atan(lastDy / lastDx);
        if (lastDx < 0) {
            lastArc += Math.PI;
        }
        double dx = x1 - x2;
        double arc = Math.atan((y1 - y2) / dx);
        if (dx < 0) {
            arc += Math.PI;
        }
        double r = (arc - lastArc) * 180 / Math.PI;
        // Each step's angle is also accumulated in the controller, and setText reads that total
        // back through getRotation.
        controller.addRotation(r);
        return (float) r;
    }

    public void scaleBy(float scaleX, float scaleY) {
        editView.scale(scaleX, scaleY);
    }

    public void setAlpha(int alpha) {
        editView.setTextColor(alpha);
    }

    public void setTypeface(Typeface tf) {
        // A new typeface can change the item's size, so the item is re-measured and the menus are
        // re-placed.
        editView.setTypeface(tf);
        updateSize();
        updateControls();
    }

    public EditorItem getEditView() {
        return editView;
    }

    public void setEditView(EditorItem editView) {
        this.editView = editView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The stamp image is replaced only for bitmap stickers. For other items only the field
        // changes.
        if (editView instanceof BitmapStampItem) {
            ((BitmapStampItem) editView).setBitmap(bitmap);
        }
    }

    public void setText(String text) {
        path = text;
        if (editView instanceof FontTextSticker) {
            // The accumulated rotation is removed before the text changes and re-applied
            // afterwards. The item keeps its angle while updateSize measures the new text.
            double lastRotate = controller.getRotation();

            Matrix m = getMatrix();
            m.postRotate((float) -lastRotate);
            editView.setText(text);
            editView.getMatrix().set(m);
            editView.getMatrix().postRotate((float) lastRotate);
            updateSize();
            updateControls();
        }
    }

    public Matrix getMatrix() {
        // Returns the item's own matrix, or null when there is no item.
        Matrix m = null;
        if (editView != null) {
            m = editView.getMatrix();
        }
        return m;
    }

    /**
     * 复制组件
     */
    protected StickWidget copy() {
        // The new widget is first built from the same bitmap or text and given this widget's
        // rects, which sets its bounds and size limits. Its item and controller are then replaced
        // with copies of this widget's.
        StickWidget bmp;
        if (bitmap != null) {
            bmp = new StickWidget(context, bitmap);
        } else {
            bmp = new StickWidget(context, path);
        }

        bmp.setDisplayRect(editView.getViewRect());
        bmp.setContainerRect(bounds);
        bmp.editView = editView.copy();
        bmp.controller = controller.copy();
        // The copied controller is pointed at the new widget so its menu taps call the copy's
        // onEnhanceSelected.
        bmp.controller.setListener(bmp);
        // The copy is shifted by 50 in each direction so it does not cover the original, then kept
        // within the view rect.
        bmp.editView.translate(50, 50);
        bmp.clampToBounds();
        bmp.updateControls();
        return bmp;
    }

    public void release() {
        // Only the controller's bitmaps are cleared here. The item and the stamp bitmap are left
        // alone.
        controller.clearBitmaps();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
