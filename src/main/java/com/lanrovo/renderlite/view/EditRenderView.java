/*
 * Image-editing render view that hosts an EditSurfaceView and tracks renderArea, the rectangle the
 * image occupies when fitted and centered inside this view. Setting an image or resizing
 * recomputes that rectangle. refreshLayout then either stretches the surface over the whole view
 * or, when the size is not fixed, sizes and offsets the surface to exactly that rectangle.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.constant.SrcType;
import com.cydelor.common.utils.Logger;
import com.cydelor.ui.scaledview.ScaledTextureView;

public class EditRenderView extends RenderViewBase<EditSurfaceView> {
    /**
     * True makes refreshLayout fill the whole view with the surface; false fits the surface to
     * renderArea.
     */
    private boolean surfaceSizeFixed = true;

    public EditRenderView(final Context context) {
        super(context, SrcType.IMG_TEX);
    }

    public EditRenderView(final Context context, final AttributeSet attrs) {
        super(context, attrs, SrcType.IMG_TEX);
    }

    /**
     * Returns early when either the view or the image has no size yet, which leaves the previous
     * renderArea in place.
     */
    @Override
    protected void updateRenderArea() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (surface == null || surface.getSurfaceHeight() == 0 || surface.getSurfaceWidth() == 0) {
            return;
        }

        RectF src = new RectF(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());

        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio: a 1000x500 image in an 800x800 view scales by 0.8 to
        // 800x400, and mapRect then places it at (0, 200, 800, 600).
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(src);

        this.renderArea = src;
    }

    @Override
    public void createEngine(int renderMode) {
        surface = new EditSurfaceView(getContext().getApplicationContext());
    }

    public void setImage(final Bitmap bitmap) {
        surface.setImage(bitmap);
        // Recomputes the fit right away, since the new image may have a different size.
        updateRenderArea();
    }

    public void setSurfaceViewSizeFixed(boolean surfaceSizeFixed) {
        this.surfaceSizeFixed = surfaceSizeFixed;
    }

    public boolean isNotSupported(int effect) {
        // Returns true when the surface rejects the effect index.
        return surface.isEffectPending(effect);
    }

    public void setRenderScaleType(ScaleType scaleType) {
        surface.setRenderScaleType(scaleType);
    }

    public int getImageWidth() {
        return surface.getSurfaceWidth();
    }

    public int getImageHeight() {
        return surface.getSurfaceHeight();
    }

    @Deprecated
    public RectF getImageArea() {
        return getRenderArea();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d("EditRenderView", "onSizeChanged w " + w + " h " + h + " sw " + getWidth() + " sh " + getHeight());
        super.onSizeChanged(w, h, oldw, oldh);

        refreshLayout();
    }

    public void refreshLayout() {
        Logger.d("EditRenderView", "refreshLayout Surface w " + surface.getSurfaceWidth() + " h " + surface.getSurfaceHeight() + " w " + getWidth() + " h " + getHeight() + " fixed " + surfaceSizeFixed);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (surface == null || surface.getSurfaceHeight() == 0 || surface.getSurfaceWidth() == 0) {
            return;
        }

        // renderArea must be current before the margins below read it.
        updateRenderArea();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surface.getLayoutParams();
        if (surfaceSizeFixed) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;
        } else {
            // Margins are rounded to the nearest pixel by adding 0.5 before the cast. The right
            // margin reuses the left offset because the centered fit leaves equal space on both
            // sides.
            lp.leftMargin = (int) (renderArea.left + 0.5f);
            lp.topMargin = (int) (renderArea.top + 0.5f);
            lp.rightMargin = (int) (renderArea.left + 0.5f);
            lp.width = (int) (renderArea.width() + 0.5f);
            lp.height = (int) (renderArea.height() + 0.5f);
        }

        // The layout change takes effect through a posted requestLayout, so it is applied on a
        // later pass of the UI loop rather than inside the current size change.
        post(new Runnable() {
            @Override
            public void run() {
                surface.requestLayout();
            }
        });
    }

    public ScaledTextureView getScaleView() {
        return surface;
    }
}
