/*
 * Image view that dims itself while a finger is down and returns to full opacity when the gesture
 * ends. The pressed alpha is read once from styled attributes at construction. Touch events still
 * pass through to the normal view handling, so clicks keep working.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnetor.selfie.R;

/**
 * 点击透明度变换的 ImageView
 */
public class ClickAlphaImageView extends androidx.appcompat.widget.AppCompatImageView {

    private final float normalAlpha = 1.0f;
    private float pressedAlpha;

    public ClickAlphaImageView(Context context) {
        this(context, null);
    }

    public ClickAlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickAlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickAlphaImageView);
        // first attribute of the styleable: alpha while pressed
        pressedAlpha = typedArray.getFloat(0, 0.8f);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // MOVE keeps the pressed alpha even if the finger slides off the view; only UP or CANCEL
        // restore full opacity.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(normalAlpha);
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // Returning the superclass result keeps click and long-press handling intact; the alpha
        // change is only a side effect.
        return super.onTouchEvent(event);
    }
}
