/*
 * Draws a horizontal bar filled with a solid colour up to progress/max_progress of its width, with
 * a bitmap highlight sliding left to right across the filled part. Paint, rectangle, bitmaps and
 * the animation thread are created on the first measure pass, because the mask bitmap and drawing
 * rectangle need the measured size. The background thread moves the highlight and posts redraws,
 * while onDraw reads the same progress and flickerX fields. setProgress clamps and redraws,
 * setStop and stop end or restart the thread, and reset clears progress and starts a fresh thread
 * with a new mask.
 */
package com.plugin.lockscreen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.plugin.lockscreen.tools.CommonUtil;
import com.plugin.pluginoutad.R;

/**
 * <p>
 * 类名称：BatteryProgressBar
 * 功能说明：电池进度条
 */
public class BatteryProgressBar extends View implements Runnable {

    /**
     * 进度条画刷
     */
    private Paint paint;

    /**
     * 进度条的绘制矩形
     */
    private RectF progressRect;

    /**
     * 进度
     */
    private float progress;

    /**
     * 最大进度
     */
    private float max_progress = 100.0f;

    /**
     * 默认高度
     */
    private final int defaultHeightDp = 2;

    /**
     * 闪光灯的蒙版位图
     */
    private Bitmap maskBitmap;

    /**
     * 闪光灯位图
     */
    private Bitmap flickerBitmap;

    /**
     * Pixel width of the flicker bitmap, also used as the off-screen starting offset.
     */
    private float flickerWidth;

    /**
     * 单帧移动的像素数
     */
    private final int frameStepDp = 5;

    /**
     * frameStepDp converted to pixels; flickerX advances by this much on every animation tick.
     */
    private int frameStep;

    /**
     * Left edge of the highlight, negative while it sits left of the bar; written by the animation
     * thread and read in drawProgress.
     */
    private float flickerX;

    /**
     * Replaced by a new thread every time the animation restarts.
     */
    private Thread animThread;

    private int color;

    /**
     * When true, run leaves its loop and setProgress drops updates.
     */
    private boolean stopped;

    /**
     * 是否已完成
     */
    private boolean finished;

    //-----------------------------------------方法区-----------------------------------//

    public BatteryProgressBar(Context context) {
        this(context, null);
    }

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化所有需要的资源
     */
    private void initResources() {
        // 进度条颜色
        color = Color.parseColor("#38ff00");

        // 光线移动速度帧，此处默认5
        frameStep = CommonUtil.dpToPx(getContext().getApplicationContext(), frameStepDp);

        // 设置简单的画刷
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // 创建绘制区域
        progressRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // 装载闪动位图
        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flicker);
        flickerWidth = flickerBitmap.getWidth();
        // Starting at minus its own width places the highlight wholly left of the bar, so it
        // slides in from the edge.
        flickerX = -flickerWidth;
        // 启动绘图线程的动画效果
        startShaderThread();
    }

    /**
     * 功能说明：启动绘图线程
     */
    private void startShaderThread() {
        // 创建存放渐变层的bitmap对象
        maskBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ALPHA_8);
        // 创建位图着色器，用于绘制渐变效果
        BitmapShader maskShader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The paint carries a shader built from the ALPHA_8 mask bitmap, so the bitmap and
        // rectangle draws in drawProgress go through it.
        paint.setShader(maskShader);
        // 为动态交互开启绘制线程
        animThread = new Thread(this);
        // Each call starts another thread; reset calls setStop(true) first so the previous one is
        // interrupted.
        animThread.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Stays 0 if the height mode matches none of the cases.
        int heightSize = 0;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        switch (modeHeight) {
            // wrap_content gives the default 2 dp height.
            case MeasureSpec.AT_MOST:
                heightSize = CommonUtil.dpToPx(getContext().getApplicationContext(), defaultHeightDp);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                heightSize = sizeHeight;
                break;
        }
        setMeasuredDimension(widthSize, heightSize);
        // maskBitmap is only set by initResources, so resources load once, sized from this first
        // measurement.
        if (maskBitmap == null) {
            initResources();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    /**
     * 功能说明：绘制进度条
     *
     * @param canvas 画布对象
     */
    private void drawProgress(Canvas canvas) {
        paint.setColor(color);
        // 裁剪画布
        canvas.clipRect(0, 0, (progress / max_progress) * getMeasuredWidth(), getMeasuredHeight());
        // 在画布中填充颜色
        canvas.drawColor(color);
        // 在画布中填充闪光灯位图
        canvas.drawBitmap(flickerBitmap, flickerX, 0, paint);
        // 在画布中确定绘制的进度图片尺寸
        canvas.drawRoundRect(progressRect, 0, 0, paint);
    }

    /**
     * 功能说明：给进度条设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(float progress) {
        // While stopped, new progress values are dropped.
        if (!stopped) {
            // Values at or above max clamp to max; values below it, negatives included, are stored
            // as given.
            if (progress < max_progress) {
                this.progress = progress;
            } else {
                this.progress = max_progress;
            }
            invalidate();
        }
    }

    /**
     * 功能说明：停止剩余进度绘制
     *
     * @param isStopped 是否停止
     */
    public void setStop(boolean isStopped) {
        this.stopped = isStopped;
        if (stopped) {
            if (animThread != null) {
                // The interrupt ends the loop either through the isInterrupted check or by waking
                // a sleep with InterruptedException.
                animThread.interrupt();
            }
            finished = true;
        } else {
            // Clearing the stop always starts a new thread.
            animThread = new Thread(this);
            animThread.start();
        }
        invalidate();
    }

    public void stop() {
        finished = true;
        setStop(true);
    }

    @Override
    public void run() {
        try {
            while (!stopped && !animThread.isInterrupted()) {
                flickerX += frameStep;
                float localProgress = (progress / max_progress) * getMeasuredWidth();
                // Example: with a 10 px step and 120 px filled, flickerX climbs until it reaches
                // 120, then jumps back to -flickerWidth.
                if (flickerX >= localProgress) {
                    flickerX = -flickerWidth;
                }
                postInvalidate();
                // 满格时加快刷新，光线回到起点时停顿一秒
                if (progress == max_progress) {
                    Thread.sleep(50);
                } else if (flickerX == -flickerWidth) {
                    Thread.sleep(1000);
                } else {
                    Thread.sleep(25);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        setStop(true);
        progress = 0;
        finished = false;
        stopped = false;
        // flickerBitmap is still null if reset runs before the first measure.
        if (flickerBitmap != null) {
            flickerX = -flickerBitmap.getWidth();
        }
        // Before the first measure there is nothing to rebuild; initResources starts the thread.
        if (paint != null) {
            startShaderThread();
        }
    }

    public float getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }
}
