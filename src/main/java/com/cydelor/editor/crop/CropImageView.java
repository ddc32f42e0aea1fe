/*
 * Stacks three children in this frame: an ImageView that fits the bitmap centred, the crop
 * overlay, and a centred progress bar shown only while progress is wanted and no bitmap is set.
 * Whenever the bitmap or the view's size changes, updateBitmapRect works out where the fitted
 * bitmap lies in view pixels and hands that rect to the overlay, which resets its window inside
 * it. Most setters forward straight to the overlay, and getTransformRectF uses the same rect to
 * map the overlay's window back to bitmap pixels.
 */
package com.cydelor.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydelor.editor.R;
import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.util.CropImageUtil;

/**
 * A bitmap shown centred and scaled to fit, with a crop window over it (the child with id
 * CropOverlayView). getTransformRectF gives the window in bitmap pixels.
 */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private final ProgressBar progressBar;
    private Bitmap bitmap;
    private boolean showProgressBar;
    /**
     * Where the fitted bitmap lies in view pixels; it stays empty until both a bitmap and a
     * laid-out size are known, and getTransformRectF returns an empty RectF while it is empty.
     */
    private final Rect bitmapRect = new Rect();

    public CropImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // FIT_CENTER places the image the same way CropImageUtil.fitCenter computes bitmapRect, so
        // the overlay's rect lines up with what is drawn.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView = new CropOverlayView(context);
        overlayView.setId(R.id.CropOverlayView);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // Added last, so it draws above the image and the overlay.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // The spinner shows only when progress is wanted and no bitmap is set; a null bitmap with
        // showProgressBar true shows it.
        progressBar.setVisibility(showProgressBar && bitmap == null ? View.VISIBLE : View.GONE);
        // Before layout getWidth() is 0 and this returns early; onSizeChanged fills the rect once
        // the view is sized.
        updateBitmapRect();
    }

    public void setGuidelines(int guidelines) {
        overlayView.setGuidelines(guidelines);
    }

    public void setFixedAspectRatio(boolean fixed) {
        overlayView.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        overlayView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void setCropRectFMarginPercent(float percent) {
        overlayView.setMarginPercent(percent);
    }

    public void setShowCropOverlay(boolean show) {
        overlayView.setShowOverlay(show);
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
        progressBar.setVisibility(show && bitmap == null ? View.VISIBLE : View.GONE);
    }

    public void setCropRectFColor(int color) {
        overlayView.setFrameColor(color);
    }

    public void setCropMaskBackgroundColor(int color) {
        overlayView.setMaskColor(color);
    }

    public void setEnableMoveCropRect(boolean enable) {
        overlayView.setEnableMove(enable);
    }

    /** Whether dragging an edge resizes the crop window. */
    public void setScaleEnabled(boolean enable) {
        overlayView.setEnableResize(enable);
    }

    /** The picture is never turned here: only turning off is asked for, and that is the state. */
    public void setRotateEnabled(boolean enable) {
    }

    /** Plays an animation on the image under the window (the window itself stays). */
    public void animateCropRect(Animation animation) {
        imageView.startAnimation(animation);
    }

    /** The crop window in the bitmap's pixels. */
    public RectF getTransformRectF() {
        if (bitmap == null || bitmapRect.isEmpty()) {
            return new RectF();
        }
        RectF crop = overlayView.getCropRect();
        // One factor serves both axes because fit-centre scaling is uniform: a bitmap 1000 wide
        // shown 500 wide gives scale 2, so crop.left 150 with bitmapRect.left 100 maps to 100.
        float scale = bitmap.getWidth() / (float) bitmapRect.width();
        return new RectF((crop.left - bitmapRect.left) * scale, (crop.top - bitmapRect.top) * scale,
                (crop.right - bitmapRect.left) * scale, (crop.bottom - bitmapRect.top) * scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change recomputes the rect, and the overlay then resets its window, so a
        // window the user adjusted is replaced by the default.
        updateBitmapRect();
    }

    private void updateBitmapRect() {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54, so
        // 1080x540 at top round((1920-540)/2) = 690, that is Rect(0, 690, 1080, 1230).
        bitmapRect.set(CropImageUtil.fitCenter(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight()));
        overlayView.setBitmapRect(bitmapRect);
    }
}
