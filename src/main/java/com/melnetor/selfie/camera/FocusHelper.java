/*
 * Turns a tap on the preview into a camera focus area. setFocusRect, setRotation and setMirror
 * each rebuild a matrix from view coordinates to the -1000..1000 focus space. focusAt then builds
 * a square around the tap and shows it on the FocusRenderView if one is set. It converts the
 * square through FocusAreaUtil when a crop is given, or through the matrix with clamping, and
 * hands the result to the FocusListener. Nothing happens until setFocusRect has been called.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanrovo.camerabase.focus.FocusAreaUtil;
import com.lanrovo.camerabase.util.DensityUtil;
import com.cydelor.common.utils.Logger;

public class FocusHelper {

    private Context context;
    private FocusListener listener;

    private boolean mirror;
    private int rotation;
    private RectF focusRect;
    /**
     * Holds the view-to-focus mapping, the inverse of the matrix built in updateMatrix; it stays
     * identity until a focus rectangle is set.
     */
    private Matrix matrix;
    /**
     * Side of the tap square: 110 dp, converted to pixels once at construction.
     */
    private int focusSize;
    private FocusRenderView renderView;

    public FocusHelper(Context context, FocusListener listener) {
        this.mirror = false;
        this.rotation = 0;
        this.renderView = null;
        this.focusRect = null;
        this.matrix = null;
        this.context = context;
        this.focusSize = DensityUtil.dpToPx(context, 110.0F);
        this.matrix = new Matrix();
        this.listener = listener;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        this.updateMatrix();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        this.updateMatrix();
    }

    public void setFocusRect(RectF rect) {
        this.focusRect = new RectF(rect);
        this.updateMatrix();
    }

    // Maps view coordinates into the camera's -1000..1000 focus space.
    private void updateMatrix() {
        if (this.focusRect != null) {
            Matrix matrix = new Matrix();
            // Built in the focus-to-view direction and inverted at the end. Mirroring flips x
            // before a 0 or 180 degree rotation and y before a 90 or 270 degree one, which after
            // rotating is the same flip of the view's horizontal axis.
            if (this.rotation % 180 == 0) {
                matrix.setScale(this.mirror ? -1.0F : 1.0F, 1.0F);
            } else {
                matrix.setScale(1.0F, this.mirror ? -1.0F : 1.0F);
            }

            matrix.postRotate((float)this.rotation);
            // Example with focusRect 0,0,1000,2000 and rotation 0: focus x maps to x*0.5+500.
            // After inversion, view x 0 gives -1000 and view x 500 gives 0.
            matrix.postScale(this.focusRect.width() / 2000.0F, this.focusRect.height() / 2000.0F);
            matrix.postTranslate(this.focusRect.width() / 2.0F, this.focusRect.height() / 2.0F);
            matrix.postTranslate(this.focusRect.left, this.focusRect.top);
            // If the matrix can't be inverted, as with a zero-width rectangle, Matrix.invert
            // leaves the previous mapping in place.
            matrix.invert(this.matrix);
        }

    }

    public void focusAt(float x, float y, boolean isBackCamera, Rect crop) {
        if (this.focusRect != null) {
            float width = (float)this.focusSize;
            float height = (float)this.focusSize;
            float left = x - width / 2.0F;
            float top = y - height / 2.0F;
            float right = left + width;
            float bottom = top + height;
            RectF rect = new RectF(left, top, right, bottom);
            if (this.renderView != null) {
                this.renderView.showFocus(rect);
            }

            // With a crop, the area comes from FocusAreaUtil and skips this class's matrix and
            // clamping.
            if (crop != null) {
                Rect cropRect = FocusAreaUtil.calcFocusArea(rect, (int)this.focusRect.width(), (int)this.focusRect.height(), crop, isBackCamera, this.rotation);
                Logger.log("Focus", "Calc focus area. crop=" + crop + ", isBackCamera=" + isBackCamera);
                rect.set(cropRect);
            } else {
                rect.set(left, top, right, bottom);
                // mapRect returns the bounds of the mapped corners, so left stays below right and
                // top below bottom even when the mapping is mirrored or rotated.
                this.matrix.mapRect(rect);
                // Each edge is clamped on its own, so a tap near the border yields a smaller area;
                // an edge at -1200 becomes -1000.
                left = this.clampFocus(rect.left);
                top = this.clampFocus(rect.top);
                right = this.clampFocus(rect.right);
                bottom = this.clampFocus(rect.bottom);
                rect.set(left, top, right, bottom);
            }

            if (this.listener != null) {
                this.listener.onFocusArea(rect);
            }
        }

    }

    private float clampFocus(float focus) {
        if (focus < -1000.0F) {
            focus = -1000.0F;
        } else if (focus > 1000.0F) {
            focus = 1000.0F;
        }

        return focus;
    }

    public void setRenderView(FocusRenderView renderView) {
        this.renderView = renderView;
    }

    public interface FocusListener {
        void onFocusArea(RectF rect);
    }
}
