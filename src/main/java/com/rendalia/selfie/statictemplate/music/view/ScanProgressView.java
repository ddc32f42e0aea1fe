/*
 * Draws a horizontal progress bar as a filled rectangle from the left edge to progress times the
 * view width. By default it is painted with a left-to-right gradient. The gradient is built at
 * construction, when the width is still zero, and rebuilt to the real width in onSizeChanged.
 * setSecondProgressColor swaps the gradient for a flat colour, after which size changes leave the
 * paint alone. Every setter invalidates, so onDraw picks up the new state.
 */
package com.rendalia.selfie.statictemplate.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.selfie.AppConfig;

public class ScanProgressView extends View {

    private Paint paint;
    private int secondProgressColor = 0xe94c22;
    private LinearGradient gradient;

    /**
     * Fraction of the width to fill; for example 0.25 on a 400px-wide view fills 100px. It is not
     * clamped here.
     */
    private float progress = 0;


    public ScanProgressView(Context context) {
        this(context, null);
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // The gradient spans x from 0 to the view width (rebuilt in onSizeChanged) and is
        // clamped past that.
        gradient = new LinearGradient(0, 0, getWidth(), 0,
                Color.parseColor("#FF6868"), Color.parseColor("#FF58A0"), Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
    }

    public void setSecondProgressColor(int color) {
        this.secondProgressColor = color;
        // The gradient shader is cleared so this colour drives the fill.
        paint.setShader(null);
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A null shader means a flat colour was chosen, so no gradient is restored.
        if (paint.getShader() != null) {
            gradient = new LinearGradient(0, 0, w, 0,
                    Color.parseColor("#FF6868"), Color.parseColor("#FF58A0"), Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0,
                progress * getWidth(),
                getHeight(),
                paint);
    }
}
