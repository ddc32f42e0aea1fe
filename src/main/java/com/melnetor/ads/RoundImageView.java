/*
 * An ImageView that replaces each bitmap it is given with a copy whose corners are rounded by a
 * radius from XML, scaled from view size to bitmap size. Because the scaling needs the measured
 * width, onMeasure sends the current bitmap back through the rounding path once the view is
 * measured.
 */
package com.melnetor.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnetor.base.R;

/**
 * 带圆角的ImageView
 * 
 */

public class RoundImageView extends AppCompatImageView {

    private float cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A radius of 0, the default when the attribute is absent, makes roundBitmap return
        // bitmaps unchanged.
        cornerRadius = a.getDimension(R.styleable.RoundImageView_radius, 0);

        Drawable image = a.getDrawable(R.styleable.RoundImageView_src);
        // This calls the superclass directly, so the initial drawable is not rounded here;
        // onMeasure rounds it later if it is a BitmapDrawable.
        super.setImageDrawable(image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 重新set drawable，确保加载了图片的情况下进行圆角处理。
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) getDrawable();
            if (bd != null) {
                setImageBitmap(bd.getBitmap());
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null or recycled input yields null, and the current image is then left as it was.
        Bitmap bitmap = roundBitmap(bm);
        if (bitmap != null) {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // If decoding throws, the resource is set through the superclass without rounding.
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } catch (Exception e) {
            super.setImageResource(resId);
        }
    }

    /**
     * Sets a resource with no rounding at all.
     */
    public void setSuperImageResource(int resId) {
        super.setImageResource(resId);
    }

    private Bitmap roundBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            if (cornerRadius != 0) {
                int w = bm.getWidth();
                int h = bm.getHeight();

                // Example for the scaling below: radius 20 on a view measured 200 wide, with a
                // bitmap 400 wide, gives r = 20 * 400 / 200 = 40.
                try {
                    // Scale the radius from view size to bitmap size
                    float r = cornerRadius * w / getMeasuredWidth();
                    // Create the Bitmap
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    // Create the Canvas of the Bitmap
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Paint the bitmap
                    paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    paint.setAntiAlias(true);
                    // Draw with rounded corners
                    canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
                    // Reached only if drawing succeeded; if anything above throws, the original
                    // bitmap is returned unrounded.
                    bm = bitmap;
                } catch (Exception e) {
                }

            }
        } else {
            bm = null;
        }
        return bm;
    }
}
