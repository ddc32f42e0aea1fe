/*
 * Draws the text through a LinearGradient that runs text color, highlight color, text color, and
 * moves it right by step pixels each frame so a highlight band sweeps across. initAttributes reads
 * the highlight color, pause between sweeps, sweep time and band width from XML. onSizeChanged
 * builds the shader and matrix once the first nonzero width is known. onDraw advances the offset
 * and schedules the next frame with postInvalidateDelayed, and nothing animates until
 * onSizeChanged has created the matrix.
 */
package com.plugin.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.plugin.pluginoutad.R;

/**
 * TextView that repeatedly sweeps a highlight gradient across its text.
 */
public class ShimmerTextView extends AppCompatTextView {

    private LinearGradient shader;
    private Matrix matrix;
    private int offset;
    private Paint paint;
    /**
     * Stays 0 until the first layout with a positive width; after that the shader is never
     * rebuilt, even if the size or text color changes.
     */
    private int viewWidth = 0;
    private int repeatInterval;
    private int shimmerColor;
    /**
     * Total sweep duration in milliseconds, spread across the view width; read as an int attribute
     * with default 1500.
     */
    private float time;
    private int shimmerWidth;
    private boolean animating = true;


    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShimmerTextView(Context context) {
        this(context, null);
    }



    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
        shimmerColor = a.getColor(R.styleable.ShimmerTextView_shimmerColor,
                Color.WHITE);
        repeatInterval = a.getInt(R.styleable.ShimmerTextView_repeatInterval, 0);
        time = a.getInt(R.styleable.ShimmerTextView_time, 1500);
        shimmerWidth = a.getDimensionPixelSize(R.styleable.ShimmerTextView_shimmerWidth, 30);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            if (matrix != null) {
                // Per-frame delay is time divided by width times step: with time 1500, width 300
                // and step 10, each frame waits 50 ms, so one sweep takes about 1.5 s. Float
                // division keeps small quotients from truncating to zero.
                int delay = (int)(time / getWidth() * step);
                offset += step;
                // The band occupies offset minus shimmerWidth up to offset, so once its left edge
                // passes the right edge the offset wraps to 0; with width 300 and band 30 that
                // happens when offset exceeds 331.
                if ((offset - shimmerWidth) > getWidth() + 1) {
                    offset = 0;
                }
                matrix.setTranslate(offset, 0);
                shader.setLocalMatrix(matrix);
                // After a wrap the next sweep waits repeatInterval ms, which defaults to 0.
                if (offset == 0) {
                    postInvalidateDelayed(repeatInterval);
                } else {
                    postInvalidateDelayed(delay);
                }
            }
        }
    }

    /**
     * Pixels the highlight advances per frame; declared after onDraw but initialised with the
     * instance, before any drawing.
     */
    private int step = 10;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(viewWidth == 0){
            viewWidth = getMeasuredWidth();
            if(viewWidth > 0){
                paint = getPaint();
                // The gradient spans x = -shimmerWidth to 0, so with no translation the highlight
                // sits just off the left edge, and CLAMP paints plain text color everywhere
                // outside it.
                shader = new LinearGradient(-shimmerWidth, 0,
                        0, 0,
                        new int[]{getCurrentTextColor(), shimmerColor,
                                getCurrentTextColor()},
                        new float[]{0, 0.5f, 1},
                        Shader.TileMode.CLAMP);
                // Setting the shader on the TextView's own paint makes super.onDraw render the
                // glyphs through it.
                paint.setShader(shader);
                matrix = new Matrix();
            }
        }
    }


}
