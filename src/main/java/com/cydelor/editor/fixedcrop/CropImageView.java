/*
 * Stacks a pannable, zoomable image view under a dimming overlay, and both share one crop
 * rectangle. On each size change the rectangle is inset by the margin and trimmed on one axis to
 * the aspect ratio. It is then given to the overlay to draw and to the image view as the padding
 * the image must cover. setPadding and setAspectRatio only store values, which take effect at the
 * next size change.
 */
package com.cydelor.editor.fixedcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.common.utils.DisplayUtil;

public class CropImageView extends FrameLayout {
    private ScaledImageView imageView;
    private CoverView coverView;

    /**
     * These are the aspect ratio parts; only positive values are ever stored, so the ratio
     * divisions in onSizeChanged never divide by zero.
     */
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private final Rect cropViewRect = new Rect();

    /**
     * Inset in pixels from each view edge before aspect fitting; defaults to 20dp.
     */
    private int margin;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ScaledImageView(context);
        imageView.setBackgroundColor(Color.parseColor("#1a1a1a"));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        coverView = new CoverView(context, null);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        margin = DisplayUtil.dpToPx(context, 20.0F);
    }

    /**
     * This overloads View padding rather than overriding it; the new margin is read only in the
     * next onSizeChanged.
     */
    public void setPadding(int pad) {
        margin = pad;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            aspectWidth = aspectX;
            aspectHeight = aspectY;
        }
    }

    public void reset() {
        imageView.resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        cropViewRect.left = margin;
        cropViewRect.top = margin;
        cropViewRect.right = w - margin;
        cropViewRect.bottom = h - margin;

        // Fit the crop rect to the aspect ratio.
        if ( ((float) aspectWidth / aspectHeight) < ((float) cropViewRect.width() / cropViewRect.height())) {
            // This is negative when the target is narrower, so subtracting it moves the sides
            // inward. Example: a 400x300 view with a 20px margin gives 360x260; at 1:1, padL =
            // (260 - 360) / 2 = -50, leaving left 70 and right 330, a 260x260 square.
            int padL = (cropViewRect.height() * aspectWidth / aspectHeight - cropViewRect.width()) / 2;
            cropViewRect.left -= padL;
            cropViewRect.right += padL;
        } else {
            // Same trim on the vertical axis when the target is at least as wide as the inset
            // rect; integer division rounds down, so the result can be a pixel off the exact
            // ratio.
            int padT = (cropViewRect.width() * aspectHeight / aspectWidth - cropViewRect.height()) / 2;
            cropViewRect.top -= padT;
            cropViewRect.bottom += padT;
        }

        coverView.setCropRect(cropViewRect);
        // The trim is symmetric, so the right and bottom insets equal left and top.
        imageView.setPadding(cropViewRect.left, cropViewRect.top, cropViewRect.left, cropViewRect.top);
    }

    /**
     * Returns the field itself, so edits by a caller change it until the next size change
     * recomputes it.
     */
    public Rect getCropViewRect() {
        return cropViewRect;
    }

    /**
     * Null when the image does not fully cover the padded area.
     */
    public RectF getCropRect() {
        return imageView.getCropRect();
    }

    /**
     * Draws the crop border and dims the regions outside the crop rect.
     */
    private static class CoverView extends View {
        private Paint maskPaint;
        private Paint borderPaint;
        private final Rect cropRect = new Rect();

        public CoverView(Context context, AttributeSet attrs) {
            super(context, attrs);

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(Color.parseColor("#80000000"));

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1.5F));
        }

        /**
         * Copies the values; no redraw is requested here.
         */
        public void setCropRect(Rect cropRect) {
            this.cropRect.left = cropRect.left;
            this.cropRect.top = cropRect.top;
            this.cropRect.right = cropRect.right;
            this.cropRect.bottom = cropRect.bottom;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The border is drawn first and the four mask bands over it: one full-width band
            // above, one at each side, one full-width band below.
            canvas.drawRect(cropRect, borderPaint);

            // The mask keeps a 0.5dp gap around the border.
            int updatedUnit = DisplayUtil.dpToPx(getContext(), 0.5F);

            canvas.drawRect(0,
                            0,
                            getWidth(),
                            cropRect.top - updatedUnit,
                            maskPaint);
            canvas.drawRect(0,
                            cropRect.top - updatedUnit,
                            cropRect.left - updatedUnit,
                            cropRect.bottom + updatedUnit,
                            maskPaint);
            canvas.drawRect(cropRect.right + updatedUnit,
                            cropRect.top - updatedUnit,
                            getWidth(),
                            cropRect.bottom + updatedUnit,
                            maskPaint);
            canvas.drawRect(0,
                            cropRect.bottom + updatedUnit,
                            getWidth(),
                            getHeight(),
                            maskPaint);

            super.onDraw(canvas);
        }
    }
}
