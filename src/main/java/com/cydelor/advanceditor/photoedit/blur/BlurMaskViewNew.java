/*
 * Previews a cached mask shader over the photo and turns it into a mask bitmap at the photo's own
 * size. The view starts transparent; its first nonzero layout stores the view size and calls init,
 * which derives the centred fit and, unless the type is NONE, fetches the shader from
 * createEffect. Moves pass pixel, distance and angle deltas to MaskShaderBase.move, and onDraw
 * paints in view space. Release or cancel makes renderMask repaint in photo space for the
 * TouchUpListener.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanrovo.renderlite.param.ParamBlurAlphaMix;

/**
 * BlurView to collect the blur mask from touch event
 */
public class BlurMaskViewNew extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * NONE disables touch handling and drawing and dispatches a null mask. CIRCLE and LINEAR pick
     * a shader in createEffect.
     */
    private ParamBlurAlphaMix.TYPE mBlurType = ParamBlurAlphaMix.TYPE.NONE;
    private MaskShaderBase mBlurEffect;
    private TouchUpListener mTouchUpListener;
    /**
     * mDownPoints holds the anchor for deltas. mMovePoints is set only while two fingers move,
     * which makes the next one-finger move re-anchor instead of jumping.
     */
    private TouchPoints mDownPoints, mMovePoints;


    private Context mContext;
    private int mOriWidth = 0, mOriHeight = 0, mViewWidth = 0, mViewHeight = 0, mScaledWidth = 0, mScaledHeight = 0;

    private Canvas mCanvas;
    private Paint mPaint, mDrawPaint;

    private boolean mHasInit = false;
    private boolean isAlphaAnimating = false;
    private ValueAnimator mValueAnimator;

    /**
     * Keyed by type.getValue(). Entries are never removed, so each type keeps one shader for the
     * view's lifetime.
     */
    private SparseArray<MaskShaderBase> mEffectCache = new SparseArray<>();

    public BlurMaskViewNew(Context context) {
        this(context, null);
    }

    public BlurMaskViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMaskViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundColor(0);
        setAlpha(0);
    }

    /**
     * Must come before the first layout, since init and renderMask read these sizes and
     * Bitmap.createBitmap rejects a zero size.
     */
    public void setBitmapSize(int width, int height) {
        mOriWidth = width;
        mOriHeight = height;
    }

    /**
     * Before layout the type is just stored for init. Afterwards the cached or new shader is
     * fetched, a mask is sent and the overlay flashes. NONE returns before invalidate.
     */
    public void setBlurType(ParamBlurAlphaMix.TYPE blurType) {
        mBlurType = blurType;
        if (blurType == ParamBlurAlphaMix.TYPE.NONE) {
            dispatchMask(null);
            return;
        }
        if (mHasInit) {
            mBlurEffect = createEffect(mContext, mViewWidth / 2, mViewHeight / 2, mBlurType);
            Bitmap mask = renderMask();
            dispatchMask(mask);
            animateAlpha(1000, 0, 1, 1, 0);
        }
        invalidate();
    }

    public boolean isBlurEnabled() {
        return mBlurType != ParamBlurAlphaMix.TYPE.NONE;
    }

    public void setOnTouchUpListener(TouchUpListener listener) {
        mTouchUpListener = listener;
    }

    private void dispatchMask(Bitmap mask) {
        if (mTouchUpListener != null)
            mTouchUpListener.onMaskReady(mask);
    }

    @Override
    public void onGlobalLayout() {
        if (!mHasInit && getWidth() != 0 && getHeight() != 0) {
            mHasInit = true;
            mViewWidth = getWidth();
            mViewHeight = getHeight();

            init();
        }
    }

    private void init() {
        RectF from = new RectF(0, 0, mOriWidth, mOriHeight);
        RectF to = new RectF(0, 0, mViewWidth, mViewHeight);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(from);

        // CENTER fit makes mapped width over photo width the fit scale: a 1000x2000 photo in a
        // 1000x1000 view maps to 500x1000, giving scale 0.5, so the scaled size becomes 2000x2000.
        float scale = from.width() * 1.0f / mOriWidth;

        mScaledWidth = (int) (mViewWidth / scale);
        mScaledHeight = (int) (mViewHeight / scale);

        mCanvas = new Canvas();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mBlurType == ParamBlurAlphaMix.TYPE.NONE)
            return;
        mBlurEffect = createEffect(mContext, mViewWidth / 2, mViewHeight / 2, mBlurType);
        animateAlpha(1000, 0, 1, 1, 0);
        if (mTouchUpListener != null)
            mTouchUpListener.onMaskReady(renderMask());
    }

    /**
     * A new photo-sized bitmap is allocated on each call. mCanvas and mBlurEffect are used without
     * checks, so layout and a non-NONE type must come first.
     */
    public Bitmap renderMask() {
        Bitmap result = Bitmap.createBitmap(mOriWidth, mOriHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(result);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float scale = mScaledWidth * 1.0f / mViewWidth;
        // For that 1000x2000 photo this gives scale 2, offsetX -500 (the side margin in photo
        // pixels) and offsetY 0.
        float offsetX = -(mScaledWidth - mOriWidth) * 1.0f / 2;
        float offsetY = -(mScaledHeight - mOriHeight) * 1.0f / 2;
        Shader[] shaders = mBlurEffect.getOffsetShaders(scale, offsetX, offsetY);
        for (int i = 0; i < shaders.length; i++) {
            mPaint.setShader(shaders[i]);
            mCanvas.drawRect(0, 0, mOriWidth, mOriHeight, mPaint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mHasInit)
            return;
        if (mBlurType == ParamBlurAlphaMix.TYPE.NONE)
            return;
        for (int i = 0, size = mBlurEffect.getShaders().length; i < size; i++) {
            mDrawPaint.setShader(mBlurEffect.getShaders()[i]);
            canvas.drawRect(0, 0, mViewWidth, mViewHeight, mDrawPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, even before layout or with NONE, keeps touches from
        // reaching views underneath.
        if (!mHasInit)
            return true;
        if (mBlurType == ParamBlurAlphaMix.TYPE.NONE)
            return true;
        if (mDownPoints == null)
            mDownPoints = new TouchPoints();
        if (mMovePoints == null)
            mMovePoints = new TouchPoints();

        int fingerCnt = event.getPointerCount();
        // init points
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // First finger: both anchor ends start at it, move gets all-zero deltas, and alpha
            // fades from 0 to 1 over 500 ms.
            float x = event.getX(0), y = event.getY(0);
            mDownPoints.setPoints(x, y, x, y);
            mMovePoints.reset();
            mBlurEffect.move(0, 0, 0, 0);
            animateAlpha(0, 0, 1);
            if (mTouchUpListener != null)
                mTouchUpListener.onTouchDown();
        }

        // Actions are compared without masking, so secondary pointer down and up fall through. The
        // two-finger anchor is set on the first two-finger move, and three or more fingers do
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (fingerCnt == 1) {
                // back to one finger after a two-finger gesture
                if (mMovePoints.isSet()) {
                    float x = event.getX(0), y = event.getY(0);
                    mDownPoints.setPoints(x, y, x, y);
                    mMovePoints.reset();
                }
                handleDrag(event);
            } else if (fingerCnt == 2) {
                handleZoom(event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mDownPoints.reset();
            mMovePoints.reset();
            animateAlpha(0, 1, 0);
            dispatchMask(renderMask());
        }
        invalidate();
        return true;
    }

    /**
     * Update blur shader for drag
     */
    private void handleDrag(MotionEvent event) {
        float x = event.getX(0), y = event.getY(0);
        float xd = x - mDownPoints.startX;
        float yd = y - mDownPoints.startY;

        // Motion under 2 px on both axes is dropped and the anchor is kept, so slow moves add up
        // until they pass.
        if (Math.abs(xd) < 2f && Math.abs(yd) < 2f)
            return;

        // Example: anchor (50,50) then (50,54) gives move(0, 4, 0, 0), and the anchor becomes
        // (50,54). Only the step since the last accepted move is passed.
        mBlurEffect.move(xd, yd, 0, 0);
        // update down points: x, y
        mDownPoints.setPoints(x, y, x, y);
    }

    /**
     * Update blur shader for zoom
     */
    private void handleZoom(MotionEvent event) {
        float x = event.getX(0), y = event.getY(0);
        float x2 = event.getX(1), y2 = event.getY(1);
        if (!mMovePoints.isSet()) {
            mDownPoints.setPoints(x, y, x2, y2);
        }
        mMovePoints.setPoints(x, y, x2, y2);
        // diff for dragging
        float xd = mMovePoints.startX - mDownPoints.startX + mMovePoints.endX - mDownPoints.endX;
        // Each finger's displacement is added, not averaged: both fingers moving 3 px down give yd
        // 6.
        float yd = mMovePoints.startY - mDownPoints.startY + mMovePoints.endY - mDownPoints.endY;

        if (Math.abs(mMovePoints.startX - mDownPoints.startX) < 2f && Math.abs(mMovePoints.startY - mDownPoints.startY) < 2f
                && Math.abs(mMovePoints.endX - mDownPoints.endX) < 2f && Math.abs(mMovePoints.endY - mDownPoints.endY) < 2f)
            return;

        // diff for zooming
        float rd = mMovePoints.getLength() - mDownPoints.getLength();

        // diff for rotation
        float dd = mMovePoints.getAngleDelta(mDownPoints);

        // rd is the change of finger spacing in px. dd is in [0, 360), so a slight reverse turn
        // arrives near 360; for example, 20 to 18 degrees gives 358.
        mBlurEffect.move(xd, yd, rd, dd);
        // update down points: x, y
        mDownPoints.setPoints(x, y, x2, y2);
    }

    /**
     * Reuses one animator. Listeners are cleared so a cancelled run stops touching alpha, and a
     * duration of 0 becomes 500 ms. The values act as keyframes, so (1000, 0, 1, 1, 0) fades in,
     * holds and fades out in a second.
     */
    private void animateAlpha(int duration, float... values) {
        if (mValueAnimator == null)
            mValueAnimator = new ValueAnimator();
        mValueAnimator.removeAllUpdateListeners();
        if (isAlphaAnimating) {
            mValueAnimator.cancel();
            isAlphaAnimating = false;
        }
        if (duration == 0)
            duration = 500;
        mValueAnimator.setFloatValues(values);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                isAlphaAnimating = fraction < 1;
                float value = (float) animation.getAnimatedValue();
                setAlpha(value);
            }
        });
        mValueAnimator.start();
    }

    /**
     * The first call for a type creates the shader at the given centre. Later calls return the
     * cached instance and ignore centerX and centerY, so any state it holds carries over. Other
     * types create and cache nothing.
     */
    MaskShaderBase createEffect(Context context, float centerX, float centerY, ParamBlurAlphaMix.TYPE type) {
        MaskShaderBase effect = mEffectCache.get(type.getValue());
        if (effect == null) {
            if (type == ParamBlurAlphaMix.TYPE.CIRCLE) {
                effect = new MaskShaderBase.RadialMaskShader(context, centerX, centerY);
            } else if (type == ParamBlurAlphaMix.TYPE.LINEAR) {
                effect = new MaskShaderBase.LinearMaskShader(context, centerX, centerY);
            }
            if (effect != null)
                mEffectCache.put(type.getValue(), effect);
        }
        return effect;
    }

    /**
     * onMaskReady gets null when the type becomes NONE and otherwise a new photo-sized bitmap.
     * onTouchDown fires on each first-finger down.
     */
    public interface TouchUpListener {
        void onMaskReady(Bitmap mask);

        void onTouchDown();
    }

    /**
     * Struct for touch event
     */
    private class TouchPoints {
        float startX = -1, startY = -1;
        float endX = -1, endY = -1;

        void setPoints(float sx, float sy, float ex, float ey) {
            startX = sx;
            startY = sy;
            endX = ex;
            endY = ey;
        }

        float getLength() {
            return (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        }

        boolean isSet() {
            return startX != -1 && startY != -1 && endX != -1 && endY != -1;
        }

        void reset() {
            startX = startY = endX = endY = -1;
        }

        /**
         * Angle from start to end in degrees in [0, 360), measured from +x toward +y (down on
         * screen). For example, (10,0) gives 0, (0,10) gives 90 and (10,-10) gives 315; zero
         * length gives 0.
         */
        float getAngle() {
            float lx = endX - startX, ly = endY - startY;
            float r = (float) Math.sqrt(lx * lx + ly * ly);
            if (r == 0)
                return 0;
            float angle = (float) (Math.asin(Math.abs(ly) / r) * 180 / Math.PI);

            if (lx <= 0 && ly >= 0)
                angle = 180 - angle;
            if (lx <= 0 && ly < 0)
                angle += 180;
            if (lx > 0 && ly < 0)
                angle = 360 - angle;
            return angle;
        }

        // positive for clockwise
        float getAngleDelta(TouchPoints p2) {
            float a1 = getAngle();
            float a2 = p2.getAngle();
            float delta = a1 - a2;
            if (a1 < a2)
                delta += 360;
            return delta;
        }

        @Override
        public String toString() {
            return "from(" + startX + ", " + startY + "), to(" + endX + ", " + endY + ")";
        }
    }

}
