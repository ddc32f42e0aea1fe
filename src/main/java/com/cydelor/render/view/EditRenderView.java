/*
 * Image-editing view that shows a bitmap in a RenderTextureView and keeps renderArea as the image
 * rectangle fitted and centered in the view. updateRenderArea computes that rectangle.
 * refreshLayout uses it to size the surface, either filling the view when sizeFixed is true or
 * matching the fitted rectangle. onSizeChanged calls refreshLayout, so every resize repeats this.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.render.constant.ScaleType;
import com.cydelor.render.constant.SrcType;
import com.cydelor.ui.scaledview.ScaledTextureView;

public class EditRenderView extends RenderViewBase<RenderTextureView> {


    /**
     * Read only by refreshLayout, so setSurfaceViewSizeFixed takes effect at the next refresh or
     * size change.
     */
    private boolean sizeFixed = true;

    public EditRenderView(Context context) {
        super(context, SrcType.IMG_TEX);
    }

    public EditRenderView(Context context, AttributeSet attrs) {
        super(context, attrs, SrcType.IMG_TEX);
    }

    @Override
    public void createRenderSurface(int type) {
        // Runs inside the base constructor, before sizeFixed is initialized, so it must not read
        // this class's fields.
        surfaceView = new RenderTextureView(getContext().getApplicationContext());
    }

    /**
     * 渲染区域
     */
    @Deprecated
    public RectF getImageArea() {
        return getRenderArea();
    }

    public int getImageHeight() {
        return surfaceView.getImageHeight();
    }

    public int getImageWidth() {
        return surfaceView.getImageWidth();
    }

    public ScaledTextureView getScaleView() {
        return surfaceView;
    }

    public boolean isOutOfRange(int includeStateFilter) {
        return !surfaceView.isInRange(includeStateFilter);
    }


    @Override
    protected void updateRenderArea(){
        // Leaves renderArea unchanged while the view or the image has no size yet.
        if (getWidth() == 0 || getHeight() == 0 ||
                surfaceView == null ||
                surfaceView.getImageHeight() == 0 ||
                surfaceView.getImageWidth() == 0) {
            return;
        }

        RectF srcRectF = new RectF(0, 0, surfaceView.getImageWidth(), surfaceView.getImageHeight());
        RectF dstRectF = new RectF(0, 0, getWidth(), getHeight());
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centers the result: a 1000x500 image in an 800x800
        // view scales by 0.8 to 800x400 and maps to (0, 200, 800, 600).
        matrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(srcRectF);
        renderArea = srcRectF;
    }

    public void refreshLayout() {
        LogUtils.d("EditRenderView", "refreshLayout Surface w " + surfaceView.getImageWidth()
                + " h " + surfaceView.getImageHeight() + " w " + getWidth() + " h " + getHeight() + " fixed " + sizeFixed);
        if (getWidth() == 0 || getHeight() == 0 ||
                surfaceView == null ||
                surfaceView.getImageHeight() == 0 ||
                surfaceView.getImageWidth() == 0) {
            return;
        }

        updateRenderArea();

        // The cast holds because the base class added the surface to this FrameLayout with
        // FrameLayout params.
        FrameLayout.LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        if (sizeFixed) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;
        } else {
            lp.leftMargin = (int) (renderArea.left + 0.5F);
            lp.topMargin = (int) (renderArea.top + 0.5F);
            // The right margin equals the left one because the fitted rectangle is centered
            // horizontally; the 0.5 additions round each value to the nearest pixel.
            lp.rightMargin = (int) (renderArea.left + 0.5F);
            lp.width = (int) (renderArea.width() + 0.5F);
            lp.height = (int) (renderArea.height() + 0.5F);
        }

        // The request is posted so it runs after the current call, which can come from
        // onSizeChanged during layout.
        post(new Runnable() {
            @Override
            public void run() {
                surfaceView.requestLayout();
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        surfaceView.setImage(bitmap);
        // Recomputes only renderArea; the surface's layout params change when refreshLayout runs.
        updateRenderArea();
    }

    public void setRenderScaleType(ScaleType scaleType){
        surfaceView.setRenderScaleType(scaleType);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d("EditRenderView", "onSizeChanged w " + w + " h " + h + " sw " + getWidth() + " sh " + getHeight());
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLayout();
    }

    public void setSurfaceViewSizeFixed(boolean fixed) {
        sizeFixed = fixed;
    }

}
