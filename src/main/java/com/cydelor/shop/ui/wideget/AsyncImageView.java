/*
 * An ImageView that first shows an animated loading drawable and can swap in another placeholder.
 * When an aspect ratio is set, it can also force its measured height from its width. Both
 * constructors run initLoading, so the loading animation is showing before any real image arrives.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.shop.b.BitmapLoadTask;

public class AsyncImageView extends ImageView {

    private BitmapLoadTask bitmapDownloadTask = null;
    private Drawable defaultDrawable = null;

    private ScaleType loadedScaleType = ScaleType.CENTER_CROP;
    private ScaleType loadingScaleType = ScaleType.CENTER;

    private float aspect = 0.0f;

    public AsyncImageView(Context context) {
        super(context);
        initLoading(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoading(context);
    }

    /**
     * Sets anim_loading as both the placeholder and the shown image, centred. It then reads the
     * drawable back and starts it from a posted Runnable, so start runs on a later pass of the
     * view's message queue. Only an AnimationDrawable is started.
     */
    public void initLoading(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.anim_loading);
        defaultDrawable = drawable;
        setImageDrawable(drawable);
        setScaleType(ScaleType.CENTER);

        drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            final Drawable d = drawable;
            post(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) d).start();
                }
            });
        }
    }


    /**
     * Applies loadingScaleType, so setLoadingScaleType must be called first if a new type should
     * apply to this placeholder.
     */
    public void setBmpDefault(Drawable bmpDefault) {
        defaultDrawable = bmpDefault;
        setImageDrawable(bmpDefault);
        setScaleType(loadingScaleType);
    }

    public void setLoadedScaleType(ScaleType type) {
        loadedScaleType = type;
    }

    public ScaleType getmLoadedScaleType() {
        return loadedScaleType;
    }

    public void setLoadingScaleType(ScaleType type) {
        loadingScaleType = type;
    }

    public BitmapLoadTask getBitmapDownloadTask() {
        return bitmapDownloadTask;
    }

    /**
     * Width divided by height; 0 leaves measuring to ImageView.
     */
    public void setAspect(float f) {
        aspect = f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 300 and aspect 1.5 give 200. If the spec height is already 200, super
        // measures; otherwise the height spec's mode is ignored.
        if (aspect != 0 && (width / aspect != height)) {
            int h = (int) (width / aspect);
            setMeasuredDimension(width, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
