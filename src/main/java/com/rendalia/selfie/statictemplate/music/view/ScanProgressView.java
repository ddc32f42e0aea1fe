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

/**
 * Fills a bar from the left edge to progress times the view width, shaded by a horizontal pink
 * gradient.
 */
public class ScanProgressView extends View {

    private Paint paint;
    private int secondProgressColor = 0xe94c22;
    private LinearGradient gradient;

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
        // The gradient spans x from 0 to AppConfig adShownCount and is clamped past that, so the
        // bar's colour spread follows that value, not the view width.
        gradient = new LinearGradient(0, 0, AppConfig.getInstance().adShownCount, 0,
                Color.parseColor("#FF6868"), Color.parseColor("#FF58A0"), Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
    }

    public void setSecondProgressColor(int color) {
        this.secondProgressColor = color;
        // The shader set in initPaint still drives the fill, so this colour only shows if the
        // shader is cleared.
        paint.setColor(color);
        invalidate();
    }

    /**
     * Expected in 0..1; values outside draw a bar wider than the view or of negative width.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0,
                progress * getWidth(),
                getHeight(),
                paint);
    }
}
