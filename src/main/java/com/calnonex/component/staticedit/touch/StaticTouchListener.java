/*
 * Moves, scales and rotates the image and stroke views of every editable cell together in response
 * to touch. onTouch handles single-finger drags, shifting each view by the pointer delta since the
 * previous event. A TransformDetector callback handles multi-touch transforms on the same views.
 * Both paths go through translateView, which can hold a view back on an axis when a positive
 * boundary is set. Each event first goes to a PlayController built on the same detector, and drags
 * are skipped while that controller reports busy.
 */
package com.calnonex.component.staticedit.touch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.staticedit.bean.TransformInfo;

import java.util.ArrayList;
import java.util.List;

public class StaticTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private boolean enabled = true;
    /**
     * At zero or below, translation is unrestricted. Above zero it is the pixel limit used by the
     * visibility checks in canMoveHorizontal and canMoveVertical.
     */
    public float boundary = 0f;
    /**
     * Id of the pointer that drives drags, or -1 when no finger is down.
     */
    private int activePointerId = -1;
    private Rect visibleRect = new Rect();

    private float oldDist = 0f;
    /**
     * Scale applied in the previous transform step, shared by all views; zero means not yet set.
     */
    private float baseScale = 0f;
    private PointF midPoint = new PointF();

    private final int modeNone = 0;
    private final int modeZoom = 1;
    private final int modeDrag = 2;
    private int mode = modeNone;

    private float scale = 1;

    public GestureDetector gestureDetector;

    private List<IStaticCellView> cells = new ArrayList<>();

    /**
     * The list is kept by reference, so later changes to it are seen by both the drag and the
     * transform handlers.
     */
    public void setCells(List<IStaticCellView> cells) {
        this.cells = cells;
    }

    /**
     * Distance between the first two pointers, such as 50 for points (0,0) and (30,40). If reading
     * them throws, the span is 0.
     */
    private float spanOf(MotionEvent event) {
        float dist = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            dist = (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
        } catch (Exception e) {
            return 0f;
        }
        return dist;
    }

    private void setMidpoint(PointF midPoint, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2.0F, y / 2.0F);
    }

    /**
     * Field initializers and the instance block run before this body, so transformDetector already
     * exists when the callback is registered.
     */
    public StaticTouchListener() {

        transformDetector.setListener(new TransformDetector.TransformListener() {
            @Override
            public void onTransform(View view, TransformInfo transformInfo, MotionEvent event) {
                // The front image and the stroke of each cell receive the same transform, so they
                // stay aligned.
                for (IStaticCellView cellView : cells) {
                    View frontStaticImageView = cellView.getFrontStaticImageView();
                    if (frontStaticImageView != null) {
                        applyTransform(frontStaticImageView, transformInfo, event);
                    }

                    View strokeImageView = cellView.getStrokeImageView();
                    if (strokeImageView != null) {
                        applyTransform(strokeImageView, transformInfo, event);
                    }
                }

            }
        });
    }

    /**
     * The pivot moves first without shifting the view, then the translation is applied, then the
     * clamped scale and the rotation. For a scaleX of 1.0 and a deltaScale of 1.2, the new scale
     * is 1.2 unless the min or max bound cuts it.
     */
    private void applyTransform(View view, TransformInfo transformInfo, MotionEvent event) {
        float newScale = view.getScaleX() * transformInfo.deltaScale;
        // baseScale is one field for all views, so within one callback each view's relative scale
        // is taken against the scale set for the view before it.
        if (baseScale <= 0) {
            baseScale = newScale;
        }
        newScale = Math.max(transformInfo.minimumScale, Math.min(transformInfo.maximumScale, newScale));

        setPivotKeepPosition(view, transformInfo.pivotX, transformInfo.pivotY);
        translateView(view, transformInfo.deltaX, transformInfo.deltaY);
        view.setScaleX(newScale);
        view.setScaleY(newScale);
        float relativeScale = newScale / baseScale;
        updateZoom(event, false, relativeScale);
        baseScale = newScale;
        // The angle is wrapped once, so 170 plus 20 becomes -170.
        float newAngle = normalizeAngle(view.getRotation() + transformInfo.deltaAngle);
        view.setRotation(newAngle);
    }

    /**
     * Enters zoom mode once the two-finger span exceeds 5 pixels. After that it multiplies scale
     * by pinchScale, unless the product would reach 4, in which case scale stays as it was: scale
     * 3 with pinchScale 1.5 gives 4.5, so it stays 3.
     */
    private void updateZoom(MotionEvent event, boolean isPinch, float pinchScale) {
        float newDist;
        if (mode != modeZoom) {
            newDist = spanOf(event);
            oldDist = newDist;
            if (newDist > 5.0F) {
                mode = modeZoom;
            }
        }

        if (!isPinch && mode == modeZoom) {
            newDist = spanOf(event);
            if (newDist > 5.0F) {
                setMidpoint(midPoint, event);
                oldDist = newDist;
                this.scale *= this.scale * pinchScale >= 4.0F ? 1.0F : pinchScale;
            }

        }
    }

    private void translateView(View view, float deltaX, float deltaY) {
        // The delta is mapped through the view's matrix, which applies scale and rotation but not
        // translation, so at scale 2 a 10-pixel move becomes 20.
        float[] deltas = new float[]{deltaX, deltaY};
        view.getMatrix().mapVectors(deltas);
        if (boundary <= 0) {
            view.setTranslationX(view.getTranslationX() + deltas[0]);
            view.setTranslationY(view.getTranslationY() + deltas[1]);
        } else {

            // With a boundary set, each axis moves only when its check returns false, so a true
            // result holds the view still on that axis.
            boolean moveH = canMoveHorizontal(view, deltas[0]);
            if (!moveH){
                view.setTranslationX(view.getTranslationX() + deltas[0]);
            }
            boolean moveV = canMoveVertical(view, deltas[1]);
            if (!moveV){
                view.setTranslationY(view.getTranslationY() + deltas[1]);
            }
        }
    }

    /**
     * Returns true, blocking the move, when the view has no visible part or no parent. It also
     * returns true when moving right while the visible right edge is under boundary, or when
     * moving left with a visible left above 0 and a visible width under boundary. A rotated parent
     * or a zero delta gives false. With boundary 50, a rightward move whose visible right is 40 is
     * blocked.
     */
    private boolean canMoveHorizontal(View view, float deltaX) {
        if (!view.getLocalVisibleRect(visibleRect)) {
            return true;
        }
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent == null) {
            return true;
        }
        if (viewParent.getRotation() != 0.0f) {
            return false;
        }
        if (deltaX > 0) {
            if (visibleRect.right < boundary) {
                return true;
            }
        } else if (deltaX < 0) {
            if (visibleRect.left > 0) {
                if (visibleRect.right - visibleRect.left < boundary) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Applies the same rules as canMoveHorizontal on the vertical axis, using the top and bottom
     * of the visible rect.
     */
    private boolean canMoveVertical(View view, float deltaY) {
        if (!view.getLocalVisibleRect(visibleRect)) {
            return true;
        }
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent == null) {
            return true;
        }
        if (viewParent.getRotation() != 0.0f) {
            return false;
        }
        if (deltaY > 0) {
            if (visibleRect.bottom < boundary) {
                return true;
            }
        } else if (deltaY < 0) {
            if (visibleRect.top > 0) {
                if (visibleRect.bottom - visibleRect.top < boundary) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the local origin to the parent before and after the pivot change, and subtracts the
     * difference from the translation. This keeps a scaled or rotated view in place on screen. An
     * unchanged pivot returns early.
     */
    private void setPivotKeepPosition(View view, float pivotX, float pivotY) {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        float[] prevPoint = new float[]{0.0f, 0.0f};
        view.getMatrix().mapPoints(prevPoint);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] currPoint = new float[]{0.0f, 0.0f};
        view.getMatrix().mapPoints(currPoint);
        float offsetX = currPoint[0] - prevPoint[0];
        float offsetY = currPoint[1] - prevPoint[1];
        view.setTranslationX(view.getTranslationX() - offsetX);
        view.setTranslationY(view.getTranslationY() - offsetY);
    }

    private TransformDetector transformDetector = new TransformDetector();
    private PlayController playController;


    { // 初始化块，在构造函数之前执行
        // The controller shares the same detector instance that the transform callback uses.
        playController = new PlayController(transformDetector);
    }

    /**
     * Toggles only the transform detector; drag handling in onTouch is unaffected.
     */
    public void setDetectorEnabled(boolean enabled) {
        transformDetector.setEnabled(enabled);
    }

    /**
     * Every event reaches the play controller and the gesture detector first, and true is always
     * returned so this view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        playController.handleTouch(v, event);
        if (null != gestureDetector) {
            gestureDetector.onTouchEvent(event);
        }

        if (!enabled) {
            return true;
        }
        // handle touch events here
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                mode = modeDrag;
                activePointerId = event.getPointerId(0);
                break;
            // If the lifted finger was the active one, the other of the first two fingers takes
            // over and the anchor moves to it, so the next move does not jump. Lifting index 0
            // hands over to index 1.
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                mode = modeNone;
                break;

            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex != -1) {
                    float x = event.getX(activePointerIndex);
                    float y = event.getY(activePointerIndex);
                    // While the controller is busy the views stay still, yet the anchor still
                    // updates, so dragging resumes from the current finger position.
                    if (!playController.isBusy()) {
                        for (IStaticCellView cellView : cells) {
                            View frontStaticImageView = cellView.getFrontStaticImageView();
                            if (frontStaticImageView != null) {
                                // lastX and lastY are updated on each move, so each delta is
                                // measured from the previous event.
                                translateView(frontStaticImageView, x - lastX, y - lastY);
                            }
                            View strokeImageView = cellView.getStrokeImageView();
                            if (strokeImageView != null) {
                                translateView(strokeImageView, x - lastX, y - lastY);
                            }

                        }
                    }
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling ends the drag and clears the active pointer.
                activePointerId = -1;
                mode = modeNone;
                break;
            default:
                break;
        }
        return true;
    }

    private float normalizeAngle(float deltaAngle) {
        float newDeltaAngle = deltaAngle;
        if (newDeltaAngle > 180.0f) {
            newDeltaAngle -= 360.0f;
        } else if (newDeltaAngle < -180.0f) {
            newDeltaAngle += 360.0f;
        }
        return newDeltaAngle;
    }
}
