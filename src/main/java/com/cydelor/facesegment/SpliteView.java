/*
 * A FrameLayout that holds one full-size FaceSegmentView and passes nearly every call through to
 * it, so callers drive segmentation, painting, bokeh and mask editing through this wrapper. It
 * keeps its own copy of the last bokeh level and type so the no-argument processBokeh can rerun
 * with them. A MagnifierView is created on the first request to enable it, stacked over the
 * segment view and bound to it. The one call it partly handles itself is doSmoothBlur with a zero
 * kernel size, which copies the mask into the result on an executor instead of blurring.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;

public class SpliteView extends FrameLayout {

    protected FaceSegmentView mFaceSegmentView = null;
    protected MagnifierView mMagnifierView = null;

    /**
     * Defaults used by processBokeh() until a setter or processBokeh(level, type) replaces them;
     * they are not sent to the segment view at construction.
     */
    private FaceSegmentView.BokehType mBokehType = FaceSegmentView.BokehType.DISK;
    private int mBokehLevel = 5;
    /**
     * Fetched once at construction from SingleLineUtil and used only by the zero-kernel branch of
     * doSmoothBlur.
     */
    private ExecutorService singleThreadExecutor = SingleLineUtil.getInstance().getSingle();

    /**
     * All constructors chain to the three-argument form with null attrs and style 0, so init runs
     * exactly once per instance.
     */
    public SpliteView(Context context) {
      this(context, null);
    }

    public SpliteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpliteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        mFaceSegmentView = new FaceSegmentView(context);
        // Added first, so any child added later, such as the magnifier, draws above it.
        addView(mFaceSegmentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        mFaceSegmentView.setImage(bitmap);
    }

    public void setBokehAlpha(float bokehAlpha) {
        mFaceSegmentView.setBokehAlpha(bokehAlpha);
    }

    public void setPaintWidth(float paintWidth) {
        mFaceSegmentView.setPaintWidth(paintWidth);
    }

    public void setCoverColor(int color) {
        mFaceSegmentView.setCoverColor(color);
    }

    public void displayResult(boolean dispBokehResult) {
        mFaceSegmentView.displayResult(dispBokehResult);
    }

    public void setOptionMode(boolean mode){
        mFaceSegmentView.setOptionMode(mode);
    }

    public void doFaceSegment() {
        mFaceSegmentView.doFaceSegment();
    }

    public void showMask(Bitmap mask, Bitmap result) {
        mFaceSegmentView.showMask(mask, result);
    }

    /**
     * A nonzero ksize hands the blur to the segment view; ksize 0 ignores size and makes the
     * result an unblurred copy of the mask.
     */
    public void doSmoothBlur(final int size, final int ksize) {
        if (ksize != 0) {
            mFaceSegmentView.processSmoothBlur(size, ksize);
        } else {
            // No blur: the result becomes a plain copy of the mask, built off the UI thread
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Records kernel size 0 on the view, then stores a mutable ARGB_8888 copy of
                    // the current mask as the result; the mask must already be set.
                    mFaceSegmentView.setKsize(0);
                    mFaceSegmentView.setMaskResultImage(
                            mFaceSegmentView.getMaskImage()
                                    .copy(Bitmap.Config.ARGB_8888, true));
                    // postInvalidate rather than invalidate, because this runs on the executor
                    // thread, not the UI thread.
                    mFaceSegmentView.postInvalidate();
                    Log.d("singleThreadExecutor","ksize:"+ksize);
                }
            });

        }
    }

    public void doFaceSegment(Bitmap bitmap, Bitmap mask) {
        mFaceSegmentView.doFaceSegment(bitmap, mask);
    }

    public void doFaceSegment(boolean isRGBmode) {
        mFaceSegmentView.doFaceSegment(isRGBmode);
    }

    public void setMode(boolean iseRase) {
        mFaceSegmentView.setMode(iseRase);
    }

    public Bitmap saveBitmap() {
        return mFaceSegmentView.saveBitmap();
    }

    public boolean enable(int btnSize) {
        return mFaceSegmentView.enable(btnSize);
    }

    public void doPaint() {
    }

    public void revert() {
        mFaceSegmentView.revert();
    }

    public void drive() {
        mFaceSegmentView.drive();
    }

    public void onDestory() {
        mFaceSegmentView.onDestory();
    }

    public float getScale() {
        return mFaceSegmentView.getScale();
    }

    /**
     * Cached here as well so a later processBokeh() with no arguments uses this level.
     */
    public void setBokehLevel(int level) {
        mBokehLevel = level;
        mFaceSegmentView.setBokehLevel(level);
    }

    public void processBokeh(int level, FaceSegmentView.BokehType bokehType) {
        mBokehLevel = level;
        mBokehType = bokehType;
        mFaceSegmentView.processBokeh(level, bokehType);
    }

    public void setBokehType(FaceSegmentView.BokehType bokehType) {
        mBokehType = bokehType;
        mFaceSegmentView.setBokehType(bokehType);
    }

    /**
     * Reruns with the cached values, for example level 5 and DISK if neither has been set.
     */
    public void processBokeh() {
        mFaceSegmentView.processBokeh(mBokehLevel, mBokehType);
    }

    public void setActionUpListener(FaceSegmentView.ActionUpListener listener) {
        mFaceSegmentView.setActionUpListener(listener);
    }

    public int getActionCount(int type) {
        return mFaceSegmentView.getActionCount(type);
    }

    public void setMoveEnable(boolean enable) {
        mFaceSegmentView.setMoveEnable(enable);
    }

    public void setDaubEnable(boolean enable) {
        mFaceSegmentView.setDaubEnable(enable);
    }

    /**
     * Guards the null check and creation of the magnifier so two concurrent enable calls cannot
     * each add one.
     */
    private final Object lock = new Object();

    /**
     * Passing true the first time builds, adds and binds the magnifier; later true calls reuse it,
     * and false leaves it attached and only forwards the flag.
     */
    public void enableMagnifier(boolean enable) {
        if (enable) {
            synchronized (lock) {
                if (mMagnifierView == null) {
                    mMagnifierView = new MagnifierView(getContext());
                    addView(mMagnifierView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    mFaceSegmentView.bindMagnifier(mMagnifierView);
                }
            }
        }
        mFaceSegmentView.enableMagnifier(enable);
    }

    public void setDebug(boolean isDebug) {
        mFaceSegmentView.setDebug(isDebug);
    }

    public void setKsize(int ksize) {
        mFaceSegmentView.setKsize(ksize);
    }

    public void setFaceSegmentListener(FaceSegmentView.FaceSegmentListener segmentListener) {
        mFaceSegmentView.setFaceSegmentListener(segmentListener);
    }

    public void setAnimColor(int color) {
        mFaceSegmentView.setAnimColor(color);
    }

    /**
     * Same as the two-argument form with needDelay false.
     */
    public void showBokehDaubArea(boolean isshow) {
        mFaceSegmentView.showAnim(isshow, false);
    }

    public void showBokehDaubArea(boolean isshow, boolean needDelay) {
        mFaceSegmentView.showAnim(isshow, needDelay);
    }

    public void showPaintSize(boolean show) {
        mFaceSegmentView.showPaintSize(show);
    }

    public void setPaintColor(int  color) {
        mFaceSegmentView.setPaintColor(color);
    }

    public boolean isValidSaveOption() {
        return mFaceSegmentView.isValidSaveOption();
    }

    public void setMaskImg(Bitmap mask) {
        mFaceSegmentView.setMaskImage(mask);
    }

    public void setMaskResultImg(Bitmap result) {
        mFaceSegmentView.setMaskResultImage(result);
    }

    public void setMaskColor(int maskColor) {
        mFaceSegmentView.setMaskColor(maskColor);
    }

    public Bitmap getMaskImg() {
        return mFaceSegmentView.getMaskImage();
    }

    public Bitmap getMaskResultImg() {
        return mFaceSegmentView.getMaskResultImage();
    }

    public void setUseCloud(boolean useCloud) {
        mFaceSegmentView.setUseCloud(useCloud);
    }
}
