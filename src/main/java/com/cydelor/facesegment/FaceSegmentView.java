/*
 * Shows a bitmap under a zoom-and-pan matrix and lets the user paint a mask over it. In
 * face-segmentation mode the mask marks a segmented region; in bokeh mode it chooses which parts
 * stay sharp over a blurred copy. Touches arrive through the TouchController's external listener
 * and are mapped by the inverse of its matrix into unzoomed view coordinates. They are then
 * stroked onto mMaskImage and mMaskResultImage through canvases whose matrices turn those
 * coordinates into image pixels. Each finished stroke goes onto an undo stack, and undo or redo
 * has the FaceSegmentEngine reset the mask before every stored stroke is replayed. Mask smoothing
 * runs on a single-thread executor with the result swapped in on the UI thread, and the view
 * recycles its bitmaps in onDestory.
 */
package com.cydelor.facesegment;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lanrovo.compoent.cloudalgo.common.CloudResult;
import com.cydelor.ui.scaledview.TouchController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FaceSegmentView extends View {

    private static final String TAG = "FaceSegmentView";

    /**
     * Selectors for enable() and getActionCount(): REVERT asks about the undo stack of the current
     * mode, DRIVE about the redo stack.
     */
    public static final int REVERT = 1;
    public static final int DRIVE = 2;
    protected Paint mInAddPaint;
    protected Paint mInDelPaint;
    /**
     * True selects face-segmentation mode: single-stroke undo entries in mDList/mRList and the
     * mask overlaid on the image. False selects bokeh mode: per-gesture entries in mDLList/mRLList
     * and the blurred image composited through the mask.
     */
    protected boolean mFacesegmentMode = true;
    /**
     * Static, so every instance shares it; init() sets it to density * 18 / 100, e.g. 0.54 at
     * density 3, and bindMagnifier() applies it as the brush width.
     */
    protected static float mPaintDefaultWidth;
    protected boolean mIsAddPath = true;
    protected Context mContext = null;
    protected FaceSegmentEngine mSegEngine = null;
    protected Canvas mCanvasMask = null;
    protected Canvas mCanvasMaskResult = null;
    protected Bitmap mBmpImage = null;
    protected Bitmap mBmpImageCopy = null;
    protected Bitmap mMaskImage = null;
    protected Bitmap mMaskResultImage = null;
    /**
     * Smoothing kernel size passed to processSmoothBlur; 0 means no smoothing, and doSmartCutTrim
     * then copies the raw mask into mMaskResultImage after each draw.
     */
    protected int mKsize = 0;
    protected int mCoverColor = Color.BLACK;
    protected int mBokehDaubColor = Color.parseColor("#60ff3344");
    protected int mAnimColor = Color.parseColor("#60ff3344");
    protected int mPaintColor = Color.parseColor("#60ffffff");
    protected Matrix mMatImage = null;
    protected Matrix mMatImageResult = null;
    protected Matrix mMatInverse = null;
    protected Path mCurPath = null;
    protected Path mAddPath = null;
    protected Path mDelPath = null;
    protected Paint mPaint = null;
    protected Paint mBokehEffectPaint = null;
    protected Paint mPiantEx = null;
    protected Paint mPaintDstOut = null;
    protected MagnifierView mMagnifierView = null;
    /**
     * Two-float scratch buffer used to map a touch point through mMatInverse without allocating
     * per event.
     */
    protected float[] mPosBuffer = null;
    protected int mMaskColor = Color.parseColor("#FCDF00");
    /**
     * Bokeh-mode undo stack; each entry holds every short segment drawn during one gesture, so one
     * undo removes the whole gesture.
     */
    protected List<List<ActionPath>> mDLList = new ArrayList<List<ActionPath>>();
    /**
     * Bokeh-mode redo stack, filled by revert() and emptied when a new gesture is committed.
     */
    protected List<List<ActionPath>> mRLList = new ArrayList<List<ActionPath>>();
    /**
     * Face-segmentation undo stack, one ActionPath per completed stroke in drawing order;
     * commondoSmartCutTrim replays it front to back.
     */
    protected List<ActionPath> mDList = new ArrayList<ActionPath>();
    /**
     * Face-segmentation redo stack; a newly committed stroke clears it, so redo is only possible
     * right after undo.
     */
    protected List<ActionPath> mRList = new ArrayList<ActionPath>();
    protected boolean mShowOriginal = false;
    protected PorterDuffXfermode mPorterDuffXfermodeDstOut = null;
    protected boolean mIsSingleTouch = false;
    protected boolean mIsMoveEnable = false;
    protected boolean mDaubEnable = true;
    protected boolean mDebug = false;
    protected boolean mEnableMagnifier = false;
    protected boolean mCopyedBokehMask = false;
    protected boolean mHasDoSegMent = false;
    /**
     * Integer arithmetic gives 1785 / 10 = 178, the alpha of the mask overlay paint; onDestory
     * restores the same 178 after showAnim may have set 255.
     */
    protected int mMaskAlpha = 255 * 7 / 10;

    protected boolean mShowBokehDaubArea = false;
    private FaceSegmentListener mFaceSegmentListener = null;

    //单线程线程池
    private ExecutorService singleThreadExecutor = SingleLineUtil.getInstance().getSingle();
    protected boolean mBlShowPaintSize = false;
    protected boolean mBlShowCenterPosition = false;
    protected BokehType mBokehType = BokehType.DISK;
    protected int mLevel = 0;
    protected byte[] mKernels = null;
    protected int mImageW = 0;
    protected int mImageH = 0;
    protected RectF mImageRect = null;
    protected float mCurrentPaintWidth = 0;
    /**
     * Last accepted brush point in unzoomed view coordinates; the next path segment starts here
     * and the brush circle is drawn here.
     */
    private float mX, mY;
    private boolean isUseCloud = false;
    ValueAnimator mAnimator = null;
    private float mBlurRadius = 0;
    /**
     * True once a move of at least 5 units has added to the current stroke; while set, the
     * segmentation listener keeps the stroke going when a second finger lands.
     */
    private boolean isDrawing = false;
    /**
     * Touch handling for face-segmentation mode, installed by init() and by setOptionMode(true).
     */
    private OnTouchListener mSegmentListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The second argument follows !isDrawing, so the controller's setting changes as soon
            // as a stroke is under way.
            mBokehHandle.setDragAndZoomEnabled(false, !isDrawing);
            int touchCount = event.getPointerCount();
            if (touchCount == 1) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsSingleTouch = true;
                    isDrawing = false;

                    // The inverse is taken only on ACTION_DOWN, so every point of one gesture is
                    // mapped with the zoom and pan that were in force when it started.
                    Matrix matrix = mBokehHandle.getMatrix();
                    matrix.invert(mMatInverse);
                } else {
                    // After a two-finger phase has cleared mIsSingleTouch, later one-finger events
                    // are refused unless a stroke is still running, so a lifted second finger
                    // cannot start drawing mid-gesture.
                    if (mIsSingleTouch == false && !isDrawing) {
                        return false;
                    }
                }

                if (event.getActionIndex() == 0) {
                    handleSegmentEvent(event);
                }

            } else if (touchCount == 2) {
                // With two pointers down during a stroke, drawing continues from the first pointer
                // only; index 0 is read because a move event reports all pointers at once.
                if (isDrawing && event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getActionIndex() == 0) {
                        mCurrentPos.set(event.getX(), event.getY());
                        mPosBuffer[0] = mCurrentPos.x;
                        mPosBuffer[1] = mCurrentPos.y;
                        mMatInverse.mapPoints(mPosBuffer);
                        float x = mPosBuffer[0];
                        float y = mPosBuffer[1];

                        mBlShowCenterPosition = false;
                        mBlShowPaintSize = false;
                        // Points closer than 5 units to the last one are dropped. Example: last
                        // (10,10), new (13,14) gives distance 5, so a quad is added with control
                        // (10,10) ending at the midpoint (11.5,12).
                        if (Math.sqrt((x - mX) * (x - mX) + (y - mY) * (y - mY)) >= 5.0) {
                            mCurPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            mX = x;
                            mY = y;
                            isDrawing = true;
                            doSmartCutTrim();
                        }
                        invalidate();
                    }
                    return true;
                } else if (isDrawing && event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    if (event.getActionIndex() == 0) {
                        mBlShowPaintSize = false;
                        mCurPath.lineTo(mX, mY);
                        if (isDrawing) {
                            if (mMaskImage != null && !mMaskImage.isRecycled()) {
                                doSmartCutTrim();
                                // Option 2 with the current kernel size; processSmoothBlur returns
                                // at once when mKsize is 0.
                                processSmoothBlur(2, mKsize);
                                {
                                    // A copy of the path is stored because mCurPath is reset right
                                    // below and reused for the next stroke; the width is read now
                                    // so replay uses the width the stroke was drawn with.
                                    mDList.add(new ActionPath(mIsAddPath, new Path(mCurPath),
                                            mInAddPaint.getStrokeWidth()));
                                    mRList.clear();
                                    isDrawing = false;
                                }
                            }
                        }
                        mCurPath.reset();
                        if (mActionUpListener != null) {
                            mActionUpListener.onActionUp();
                        }
                    }
                    return true;
                } else {
                    // Two pointers without a stroke in progress: end single-touch mode and hide
                    // the brush circle and the magnifier zoom.
                    if (mIsSingleTouch == true) {
                        mIsSingleTouch = false;
                        mBlShowPaintSize = false;
                    }

                    if (mEnableMagnifier && mMagnifierView != null) {
                        mMagnifierView.setDisplayZoom(false);
                        mMagnifierView.invalidate();
                    }
                }
            }
            // The event is consumed so it is not passed on.
            return true;
        }
    };

    /**
     * Runs one single-pointer event of face-segmentation drawing. The whole stroke accumulates in
     * mCurPath, and doSmartCutTrim redraws it onto the masks on every accepted move, so the mask
     * is visibly updated during the gesture.
     */
    private void handleSegmentEvent(MotionEvent event) {
        // Nothing is drawn while painting is disabled or move mode is on; the view is not
        // invalidated either.
        if (mDaubEnable && !mIsMoveEnable) {
            if (mEnableMagnifier == true && mMagnifierView != null) {
                mMagnifierView.DispachTouchEvent(event);
            }

            mCurrentPos.set(event.getX(), event.getY());
            mPosBuffer[0] = mCurrentPos.x;
            mPosBuffer[1] = mCurrentPos.y;
            mMatInverse.mapPoints(mPosBuffer);
            float x = mPosBuffer[0];
            float y = mPosBuffer[1];

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBlShowCenterPosition = false;
                    mBlShowPaintSize = false;
                    mCurPath.reset();
                    mCurPath.moveTo(x, y);
                    mX = x;
                    mY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mBlShowCenterPosition = false;
                    mBlShowPaintSize = false;
                    float dx = x - mX;
                    float dy = y - mY;
                    if (Math.sqrt(dx * dx + dy * dy) >= 5.0) {
                        mCurPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                        mX = x;
                        mY = y;
                        isDrawing = true;
                        doSmartCutTrim();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBlShowPaintSize = false;

                    // The final lineTo reaches the last accepted point, because each quad only
                    // ends at a midpoint and would otherwise stop half a step short.
                    mCurPath.lineTo(mX, mY);
                    // A tap or a drag under 5 units never sets isDrawing, so no undo entry is made
                    // and the mask is left unchanged.
                    if (isDrawing) {
                        if (mMaskImage != null && !mMaskImage.isRecycled()) {
                            {
                                doSmartCutTrim();
                                processSmoothBlur(2, mKsize);
                                mDList.add(new ActionPath(mIsAddPath, new Path(mCurPath),
                                        mInAddPaint.getStrokeWidth()));
                                mRList.clear();
                                isDrawing = false;
                            }
                        }
                    }
                    mCurPath.reset();
                    if (mActionUpListener != null) {
                        mActionUpListener.onActionUp();
                    }
                    break;
            }
            invalidate();
        }
    }

    private PointF mCurrentPos = new PointF();
    /**
     * Touch handling for bokeh mode, installed by setOptionMode(false). Each move builds a fresh
     * short segment instead of one growing path, draws it at once and records it in mTemp; the
     * gesture becomes one undo entry on release.
     */
    private OnTouchListener mBokehListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int touchCount = event.getPointerCount();
            if (touchCount == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsSingleTouch = true;
                    Matrix matrix = mBokehHandle.getMatrix();
                    matrix.invert(mMatInverse);
                } else {
                    if (mIsSingleTouch == false) {
                        return false;
                    }
                }

                if (mDaubEnable && !mIsMoveEnable) {
                    if (mEnableMagnifier == true && mMagnifierView != null) {
                        mMagnifierView.DispachTouchEvent(event);
                    }

                    mCurrentPos.set(event.getX(), event.getY());
                    mPosBuffer[0] = mCurrentPos.x;
                    mPosBuffer[1] = mCurrentPos.y;
                    mMatInverse.mapPoints(mPosBuffer);
                    float x = mPosBuffer[0];
                    float y = mPosBuffer[1];

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mBlShowCenterPosition = false;
                            // The brush circle stays visible at the finger for the whole bokeh
                            // gesture.
                            mBlShowPaintSize = true;
                            mX = x;
                            mY = y;
                            mCurPath.reset();
                            // A new list per gesture; it starts with an empty path recorded at the
                            // current width.
                            mTemp = new ArrayList<ActionPath>();
                            mTemp.add(new ActionPath(mIsAddPath, new Path(mCurPath), mInAddPaint.getStrokeWidth()));
                            doSmartCutTrim();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mBlShowPaintSize = true;
                            mBlShowCenterPosition = false;
                            mCurPath.reset();
                            // The control point equals the start, so the segment is a straight
                            // piece to the midpoint. Example: last (100,100), new (110,100) gives
                            // a segment from (100,100) to (105,100).
                            mCurPath.moveTo(mX, mY);
                            mCurPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            mX = x;
                            mY = y;
                            if (mTemp != null) {
                                mTemp.add(new ActionPath(mIsAddPath, new Path(mCurPath), mInAddPaint.getStrokeWidth()));
                            }
                            doSmartCutTrim();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mBlShowPaintSize = false;

                            // The gesture is stored and the redo stack cleared only when a mask
                            // bitmap exists; the drawing and smoothing below run either way.
                            if (mMaskImage != null && !mMaskImage.isRecycled()) {
                                if (mTemp != null) {
                                    mTemp.add(new ActionPath(mIsAddPath, new Path(mCurPath), mInAddPaint.getStrokeWidth()));
                                    mDLList.add(mTemp);
                                }
                                mRLList.clear();
                            }
                            doSmartCutTrim();
                            processSmoothBlur(2, mKsize);
                            if (mActionUpListener != null) {
                                mActionUpListener.onActionUp();
                            }
                            break;
                    }
                    invalidate();
                }
            } else if (touchCount == 2) {
                if (mIsSingleTouch == true) {
                    mIsSingleTouch = false;
                    mBlShowPaintSize = false;
                }
                if (mEnableMagnifier && mMagnifierView != null) {
                    mMagnifierView.setDisplayZoom(false);
                    mMagnifierView.invalidate();
                }
            }
            return true;
        }
    };
    /**
     * Scratch rectangles reused by refresh() for the image bounds and the view bounds.
     */
    RectF mImgRect = null;
    RectF mViewRect = null;
    private float[] mImageFloats = null;
    /**
     * Segments of the bokeh gesture in progress, later pushed as one entry onto mDLList.
     */
    private List<ActionPath> mTemp = null;
    /**
     * Owns the zoom-and-pan matrix: onDraw concatenates it and the touch listeners invert it.
     */
    private TouchController mBokehHandle = null;
    private ActionUpListener mActionUpListener = null;

    public FaceSegmentView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FaceSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void showPaintSize(boolean show) {
        mBlShowPaintSize = show;
        postInvalidate();
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public int getKsize() {
        return mKsize;
    }

    public void setKsize(int ksize) {
        mKsize = ksize;
    }

    public void setFaceSegmentListener(FaceSegmentListener listener) {
        mFaceSegmentListener = listener;
    }

    /**
     * Also swaps which listener the TouchController forwards to. Leaving face-segmentation mode
     * empties both working paths and selects add mode, so bokeh strokes start as additions.
     */
    public void setOptionMode(boolean faceSegment) {
        mFacesegmentMode = faceSegment;
        mBokehHandle.setExternalTouchListener(faceSegment ? mSegmentListener : mBokehListener);
        if (!mFacesegmentMode) {
            mAddPath.reset();
            mDelPath.reset();
            setMode(true);
        }
    }

    /**
     * Reports whether undo (REVERT) or redo (DRIVE) has anything to apply in the current mode; any
     * other state gives false.
     */
    public boolean enable(int state) {
        if (mFacesegmentMode) {
            if (state == REVERT) {
                return !mDList.isEmpty();
            } else if (state == DRIVE) {
                return !mRList.isEmpty();
            }
        } else {
            if (state == REVERT) {
                return !mDLList.isEmpty();
            } else if (state == DRIVE) {
                return !mRLList.isEmpty();
            }
        }

        return false;
    }

    /**
     * Any state other than REVERT counts the redo stack.
     */
    public int getActionCount(int state) {
        if (mFacesegmentMode) {
            if (state == REVERT) {
                return mDList.size();
            } else {
                return mRList.size();
            }
        } else {
            if (state == REVERT) {
                return mDLList.size();
            } else {
                return mRLList.size();
            }
        }
    }

    /**
     * Moves the newest entry of the current mode's undo stack onto its redo stack and rebuilds the
     * mask from what remains. In face-segmentation mode the undo list must not be empty, which
     * enable(REVERT) reports.
     */
    public void revert() {
        if (mFacesegmentMode) {
            int size = mDList.size() - 1;
            ActionPath remove = mDList.remove(size);
            if (remove != null) {
                mRList.add(remove);
            }
        } else {
            int size = mDLList.size() - 1;
            if (size >= 0) {
                List<ActionPath> remove1 = mDLList.remove(size);
                if (remove1 != null) {
                    mRLList.add(remove1);
                }
            }
        }
        commondoSmartCutTrim(mMaskImage);
        // Invalidates directly on the main thread and posts the invalidate from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Rebuilds maskBmp from scratch: the engine resets it, then every stored stroke of the current
     * mode is drawn again, each with its recorded width and add-or-erase paint. mMaskResultImage
     * is finally refreshed by smoothing or by a copy.
     */
    private void commondoSmartCutTrim(Bitmap maskBmp) {
        Log.e(TAG, "commondoSmartCutTrim");

        // The cached mask canvas is reused only when maskBmp is mMaskImage; another bitmap, such
        // as the bokeh mask, gets its own canvas below.
        Canvas canvas = (maskBmp != mMaskImage) ? null : mCanvasMask;
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        // The engine is told the mode as 1 for face segmentation and 2 for bokeh.
        mSegEngine.resetImage(maskBmp, mFacesegmentMode ? 1 : 2);
        // Dropping the cached canvas makes the next doSmartCutTrim build a new one for the mask.
        mCanvasMask = null;
        // The user's add-or-erase choice is saved here because replay switches it per stroke; it
        // is restored once the loop ends.
        boolean addMode = mIsAddPath;
        mAddPath.reset();
        mDelPath.reset();
        if (mFacesegmentMode) {
            for (ActionPath act : mDList) {
                if (act == null) {
                    continue;
                }
                mInAddPaint.setStrokeWidth(act.paintWidth);
                mInDelPaint.setStrokeWidth(act.paintWidth);
                if (mMagnifierView != null) {
                    mMagnifierView.setPaintWidth(act.paintWidth);
                }

                mAddPath.reset();
                mDelPath.reset();
                // The stored path is copied into the add or erase working path, and setMode then
                // points mCurPath at it, so drawing mCurPath below draws this stroke.
                if (act.isAddPath) {
                    mAddPath.set(act.path);
                } else {
                    mDelPath.set(act.path);
                }


                setMode(act.isAddPath);


                // The canvas matrix maps unzoomed view coordinates to image pixels. Example: a
                // 1000x500 image centered in a 500x500 view sits at (0,125)-(500,375) at scale
                // 0.5, so view point (250,250) lands on image pixel (500,250).
                if (canvas == null && maskBmp != null) {
                    canvas = new Canvas(maskBmp);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                            | Paint.FILTER_BITMAP_FLAG));
                    RectF rcSrc = new RectF(0, 0, mImageW, mImageH);
                    refresh();
                    mMatImage.mapRect(rcSrc);
                    RectF rcDst = new RectF(0, 0, mImageW, mImageH);
                    Matrix matrix = new Matrix();
                    matrix.setRectToRect(rcSrc, rcDst, Matrix.ScaleToFit.FILL);
                    canvas.setMatrix(matrix);
                }

                if (canvas != null) {
                    canvas.drawPath(mCurPath, mIsAddPath ? mInAddPaint : mInDelPaint);
                }
                // Restores the brush width the user currently has after each replayed stroke;
                // setPaintWidth also posts a redraw.
                setPaintWidth(mCurrentPaintWidth);
            }
        } else {
            for (List<ActionPath> temp : mDLList) {
                for (ActionPath act : temp) {
                    if (act == null) {
                        continue;
                    }
                    mInAddPaint.setStrokeWidth(act.paintWidth);
                    mInDelPaint.setStrokeWidth(act.paintWidth);
                    if (mMagnifierView != null) {
                        mMagnifierView.setPaintWidth(act.paintWidth);
                    }

                    mAddPath.reset();
                    mDelPath.reset();
                    if (act.isAddPath) {
                        mAddPath.set(act.path);
                    } else {
                        mDelPath.set(act.path);
                    }

                    setMode(act.isAddPath);

                    if (canvas == null && maskBmp != null) {
                        canvas = new Canvas(maskBmp);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                                | Paint.FILTER_BITMAP_FLAG));
                        RectF rcSrc = new RectF(0, 0, mImageW, mImageH);
                        refresh();
                        mMatImage.mapRect(rcSrc);
                        RectF rcDst = new RectF(0, 0, mImageW, mImageH);
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(rcSrc, rcDst, Matrix.ScaleToFit.FILL);
                        canvas.setMatrix(matrix);
                    }

                    if (canvas != null) {
                        canvas.drawPath(mCurPath, mIsAddPath ? mInAddPaint : mInDelPaint);
                    }
                }
                setPaintWidth(mCurrentPaintWidth);
            }
        }
        setMode(addMode);

        // With no kernel the result is a plain copy of mMaskImage when that is usable, otherwise
        // of maskBmp.
        if (mKsize != 0) {
            processSmoothBlur(2, mKsize);
        } else {
            if (mMaskImage != null && !mMaskImage.isRecycled()) {
                mMaskResultImage = mMaskImage.copy(Config.ARGB_8888, true);
            } else if (maskBmp != null && !maskBmp.isRecycled()) {
                mMaskResultImage = maskBmp.copy(Config.ARGB_8888, true);
            }
        }
    }

    /**
     * Moves the newest redo entry back onto the undo stack and rebuilds the mask. In
     * face-segmentation mode the redo list must not be empty, which enable(DRIVE) reports.
     */
    public void drive() {
        if (mFacesegmentMode) {
            int size = mRList.size() - 1;
            ActionPath remove = mRList.remove(size);
            if (remove != null) {
                mDList.add(remove);
            }
        } else {
            int size = mRLList.size() - 1;
            if (size >= 0) {
                List<ActionPath> remove1 = mRLList.remove(size);
                if (remove1 != null) {
                    mDLList.add(remove1);
                }
            }
        }
        commondoSmartCutTrim(mMaskImage);
    }

    /**
     * resource true hides the mask overlay in onDraw. In face-segmentation mode it also passes the
     * image, result mask and cover color to FaceSegmentEngine.apply; false has the engine reset
     * the image. Face-segmentation mode does nothing without a live result mask, a live image and
     * an engine.
     */
    public void displayResult(boolean resource) {
        if (mFacesegmentMode) {
            if (mMaskResultImage == null || mMaskResultImage.isRecycled()) {
                return;
            }
            if (mBmpImage == null || mBmpImage.isRecycled()) {
                return;
            }
            if (mSegEngine == null) {
                return;
            }
            mShowOriginal = resource;
            if (resource) {
                FaceSegmentEngine.apply(mBmpImage, mMaskResultImage, mCoverColor);
            } else {
                mSegEngine.resetImage(mBmpImage, 0);
            }
        } else {
            mShowOriginal = resource;
        }
        invalidate();
    }

    /**
     * Sets both the base tint and the currently drawn tint, so the color applies before any
     * animation runs.
     */
    public void setAnimColor(int mAnimColor) {
        mBokehDaubColor = mAnimColor;
        this.mAnimColor = mAnimColor;
    }

    public void showAnim(boolean enable) {
        showAnim(enable, false);
    }

    /**
     * Without animation the tint area is switched at once and the overlay paint goes fully opaque.
     * With animation the area is forced on and the tint's alpha runs over 800 ms from 0 up to the
     * alpha of mBokehDaubColor, or back down to 0. Fading out leaves mShowBokehDaubArea true with
     * a tint of alpha 0.
     */
    public void showAnim(final boolean enable, boolean animEnable) {
        if (mPaint == null) {
            return;
        }
        // A running animation is cancelled first, so a new call never competes with an old one
        // over mAnimColor.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (!animEnable) {
            mPaint.setAlpha(255);
            mShowBokehDaubArea = enable;
            mAnimColor = mBokehDaubColor;
            postInvalidate();
            return;
        }
        mShowBokehDaubArea = true;
        int alpha = Color.alpha(mBokehDaubColor);
        mAnimator = enable ? ValueAnimator.ofInt(0, alpha) : ValueAnimator.ofInt(alpha, 0);
        mAnimator.setDuration(800);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int aplha = (Integer) animation.getAnimatedValue();
                mAnimColor = Color.argb(aplha, Color.red(mBokehDaubColor), Color.green(mBokehDaubColor), Color.blue(mBokehDaubColor));
                postInvalidate();
            }

        });
        mAnimator.start();
    }

    public void setDaubEnable(boolean enable) {
        mDaubEnable = enable;
    }

    /**
     * Rebuilds the blurred image for the given level and kernel shape in bokeh mode. The first
     * call keeps the sharp original in mBmpImageCopy, and each call replaces mBmpImage with a
     * fresh engine-filled bitmap. Returns false in face-segmentation mode, without a live image or
     * result mask, or when no kernel data could be read.
     */
    public synchronized boolean processBokeh(int level, BokehType bokehType) {
        if (mFacesegmentMode) {
            return false;
        }
        mLevel = level;
        if (mBmpImage == null || mBmpImage.isRecycled()) {
            return false;
        }
        if (mMaskResultImage == null || mMaskResultImage.isRecycled()) {
            return false;
        }
        // The original is copied only once, so later calls blur from the engine's state and never
        // replace the sharp copy.
        if (mBmpImageCopy == null || mBmpImageCopy.isRecycled()) {
            mBmpImageCopy = mBmpImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap bokehBmp = Bitmap.createBitmap(mImageW, mImageH, Config.ARGB_8888);
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.resetImage(bokehBmp, 0);

        // Level 0 installs the new bitmap without running the bokeh effect, recycling the previous
        // one.
        if (mLevel == 0) {
            if (mBmpImage != null && !mBmpImage.isRecycled()) {
                mBmpImage.recycle();
            }

            mBmpImage = bokehBmp;
            postInvalidate();
            return true;
        }
        byte[] kernels = null;
        try {
            kernels = getKernels(bokehType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (kernels == null) {
            return false;
        }
        Bitmap maskResult;
        // The first pass copies the current result mask into the engine and works on a clone of
        // it. Later passes start from a blank bitmap that the engine resets in mode 2; the stored
        // gestures are then replayed onto it by commondoSmartCutTrim below.
        if (mCopyedBokehMask) {
            maskResult = Bitmap.createBitmap(mImageW, mImageH, Config.ARGB_8888);
            mSegEngine.resetImage(maskResult, 2);
        } else {
            mSegEngine.copyImage(mMaskResultImage, 2);
            maskResult = mMaskResultImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        long time = 0;
        if (mDebug) {
            time = System.currentTimeMillis();
        }

        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.doBokehEffect(bokehBmp, maskResult, kernels, level);
        if (mDebug) {
            Log.e(TAG, "bokeh costTime = " + (System.currentTimeMillis() - time) + "ms");
        }
        if (mCopyedBokehMask) {
            commondoSmartCutTrim(maskResult);
        } else {
            // The first pass adds a blur mask filter to the add paint, with radius density * 12 +
            // 0.5, e.g. 36.5 at density 3; bokeh strokes then have soft edges, and the brush
            // circle grows by this radius.
            mCopyedBokehMask = true;
            mBlurRadius = getResources().getDisplayMetrics().density * 12 + 0.5f;
            mInAddPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
            setMode(true);
        }
        if (mBmpImage != null && !mBmpImage.isRecycled()) {
            mBmpImage.recycle();
            mBmpImage = bokehBmp;
        }

        // The result mask is replaced only when a new bitmap was made, and the old one is
        // recycled.
        if (maskResult != mMaskResultImage && mMaskResultImage != null && !mMaskResultImage.isRecycled()) {
            mMaskResultImage.recycle();
            mMaskResultImage = maskResult;
        }
        postInvalidate();
        return true;
    }

    /**
     * Maps alpha from 0..1 onto the 0..255 paint alpha, e.g. 0.5 gives 127; the blurred layer in
     * onDraw is drawn with this paint.
     */
    public void processBokeh(float alpha) {
        mBokehEffectPaint.setAlpha((int) (alpha * 255));
        postInvalidate();
    }

    /**
     * Loads the whole kernel asset for the shape into memory. The bytes are cached together with
     * the shape, so repeated calls with the same shape skip the asset read; the first call loads
     * even for DISK because mKernels starts as null.
     */
    private byte[] getKernels(BokehType bokehType) throws IOException {
        if (mBokehType == bokehType && mKernels != null) {
            return mKernels;
        }
        AssetManager manager = getContext().getAssets();
        String assetName = "defocusKernel/Disk";
        switch (bokehType) {
            case DISK:
                assetName = "defocusKernel/Disk";
                break;
            case HEART:
                assetName = "defocusKernel/Heart";
                break;
            case HEXAGONAL:
                assetName = "defocusKernel/Hexagonal";
                break;
            case TRIANGLE:
                assetName = "defocusKernel/Triangle";
                break;
            default:
                break;
        }
        InputStream inputStream = manager.open(assetName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];

        int len;
        // The asset is read in 1024-byte chunks until read() returns -1 at the end of the stream.
        while ((len = inputStream.read(b)) > 0) {
            baos.write(b, 0, len);
            baos.flush();
        }

        byte[] kernels = baos.toByteArray();

        inputStream.close();
        baos.close();

        mKernels = kernels;
        mBokehType = bokehType;
        return kernels;
    }

    /**
     * Re-runs the bokeh effect at the new level with the last loaded kernel shape.
     */
    public boolean setBokehLevel(int level) {
        if (mFacesegmentMode) {
            return false;
        }
        return processBokeh(level, mBokehType);
    }

    public void setBokehAlpha(float alpha) {
        if (mFacesegmentMode) {
            return;
        }
        processBokeh(alpha);
    }

    /**
     * Re-runs the bokeh effect at the current level with the new shape; getKernels records the
     * shape once it loads.
     */
    public boolean setBokehType(BokehType bokehType) {
        if (mFacesegmentMode) {
            return false;
        }
        return processBokeh(mLevel, bokehType);
    }

    public void setCoverColor(int color) {
        mCoverColor = color;
    }

    /**
     * mPiantEx is the paint of the brush-size circle drawn in onDraw.
     */
    public void setPaintColor(int color) {
        mPaintColor = color;
        mPiantEx.setColor(color);
    }

    /**
     * Sets the size used for all output and mask bitmaps. The fit matrices are built only once in
     * refresh(), so a new image of another size keeps the old fit until onDestory clears them.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mImageW = bitmap.getWidth();
        mImageH = bitmap.getHeight();
        mBmpImage = bitmap;
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.setImage(mBmpImage);
        invalidate();
    }

    /**
     * The mask is stored as a mutable ARGB_8888 copy, so strokes never draw on the caller's
     * bitmap; mask must not be null.
     */
    public void setMaskImage(Bitmap mask) {
        mMaskImage = mask.copy(Bitmap.Config.ARGB_8888, true);
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.setMaskImg(mMaskImage);
    }

    public void setMaskResultImage(Bitmap mask) {
        mMaskResultImage = mask.copy(Bitmap.Config.ARGB_8888, true);
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.setMaskImgResult(mMaskResultImage);
    }

    /**
     * Creates a mask the size of image, filled with mMaskColor, and installs it through
     * setMaskImage, which copies it again; the engine is created here if missing.
     */
    private void generateMaskImageOrg(Bitmap image) {
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        if (image == null || image.isRecycled()) {
            return;
        }
        Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Config.ARGB_8888);
        mask.eraseColor(mMaskColor);
        setMaskImage(mask);
    }

    public Bitmap getMaskImage() {
        return mMaskImage;
    }

    public Bitmap getMaskResultImage() {
        return mMaskResultImage;
    }

    public void bindMagnifier(MagnifierView view) {
        mMagnifierView = view;
        if (mMagnifierView != null) {
            mMagnifierView.setDisplayView(this);
            setPaintWidth(mPaintDefaultWidth);
        }
    }

    /**
     * Builds the paints, matrices and working paths. The erase paint uses CLEAR, so its strokes
     * make mask pixels fully transparent, while the add paint strokes in the mask color.
     * Face-segmentation touch handling is installed first.
     */
    public void init() {
        mPiantEx = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMatInverse = new Matrix();
        mPosBuffer = new float[2];
        mAddPath = new Path();
        mDelPath = new Path();
        setMode(true);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAlpha(mMaskAlpha);

        mInDelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInDelPaint.setColor(Color.TRANSPARENT);
        mInDelPaint.setStyle(Paint.Style.STROKE);
        mInDelPaint.setStrokeJoin(Paint.Join.ROUND);
        mInDelPaint.setStrokeCap(Paint.Cap.ROUND);
        mInDelPaint.setStrokeWidth(mPaintDefaultWidth);
        mInDelPaint.setAntiAlias(true);
        mInDelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mInAddPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInAddPaint.setColor(mMaskColor);
        mInAddPaint.setStyle(Paint.Style.STROKE);
        mInAddPaint.setStrokeJoin(Paint.Join.ROUND);
        mInAddPaint.setStrokeCap(Paint.Cap.ROUND);
        mInAddPaint.setStrokeWidth(mPaintDefaultWidth);
        mInAddPaint.setAntiAlias(true);

        mBokehEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPorterDuffXfermodeDstOut = new PorterDuffXfermode(Mode.DST_OUT);

        mBokehHandle = new TouchController(this);
        mBokehHandle.setDragAndZoomEnabled(false, true);
        mBokehHandle.setExternalTouchListener(mSegmentListener);
        float density = getResources().getDisplayMetrics().density;
        mPaintDefaultWidth = density * 18 / 100;
        mPaintDstOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDstOut.setXfermode(mPorterDuffXfermodeDstOut);
        // On API level 18 and below the view renders in software.
        if (Build.VERSION.SDK_INT <= 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setUseCloud(boolean b) {
        isUseCloud = b;
    }

    public void setMoveEnable(boolean enable) {
        mIsMoveEnable = enable;
    }

    /**
     * Points mCurPath at the add path or the erase path, so the same drawing code builds strokes
     * of either kind.
     */
    public void setMode(boolean add) {
        mIsAddPath = add;
        if (mIsAddPath) {
            mCurPath = mAddPath;
        } else {
            mCurPath = mDelPath;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    /**
     * Returns false while there is no live image or the view has no size, and onDraw then draws
     * nothing of its own. Both fit matrices scale the image to fit and center it in the view, and
     * each is built only while it is null.
     */
    private boolean refresh() {
        if (mBmpImage == null || mBmpImage.isRecycled()) {
            return false;
        }
        if (mImgRect == null) {
            mImgRect = new RectF();
        }
        mImgRect.set(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight());
        if (mViewRect == null) {
            mViewRect = new RectF();
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }

        mViewRect.set(0, 0, getWidth(), getHeight());
        if (mMatImage == null) {
            mMatImage = new Matrix();
            mMatImage.setRectToRect(mImgRect, mViewRect, Matrix.ScaleToFit.CENTER);
        }
        if (mMatImageResult == null) {
            mMatImageResult = new Matrix();
            mMatImageResult.setRectToRect(mImgRect, mViewRect, Matrix.ScaleToFit.CENTER);
        }
        return true;
    }

    /**
     * v[0] is the matrix's x scale, which equals the zoom factor as long as the matrix has no
     * rotation.
     */
    public float getScale() {
        float[] v = new float[9];
        mBokehHandle.getMatrix().getValues(v);
        return v[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!refresh()) {
            super.onDraw(canvas);
            return;
        }
        setContentRect();
        // Everything below is drawn in unzoomed view coordinates and then zoomed and panned by the
        // controller's matrix.
        canvas.concat(mBokehHandle.getMatrix());

        if (mBmpImage != null && !mBmpImage.isRecycled()) {
            canvas.drawBitmap(mBmpImage, mMatImageResult, null);
        }

        if (mFacesegmentMode) {
            if (!mShowOriginal && mMaskResultImage != null && !mMaskResultImage.isRecycled()) {
                canvas.drawBitmap(mMaskResultImage, mMatImageResult, mPaint);
            }
        } else {
            // Bokeh mode puts the sharp original down first, and the blurred image is laid over it
            // only where the mask allows.
            if (mBmpImageCopy != null && !mBmpImageCopy.isRecycled()) {
                canvas.drawBitmap(mBmpImageCopy, mMatImageResult, null);
            }

            if (mMaskResultImage != null && !mMaskResultImage.isRecycled()
                    && mBmpImage != null && !mBmpImage.isRecycled()) {
                int layerId = 0;
                if (!mShowOriginal) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // In an offscreen layer the blurred image is drawn, then the mask with
                        // DST_OUT removes it wherever the mask is opaque; after restoring, the
                        // sharp original shows through the painted areas, and the paint's alpha
                        // sets the strength of the blur.
                        layerId = canvas.saveLayer(mImageRect, null);
                    } else {
                        //noinspection deprecation
                        layerId = canvas.saveLayer(mImageRect, null, Canvas.ALL_SAVE_FLAG);
                    }
                    canvas.drawBitmap(mBmpImage, mMatImageResult, mBokehEffectPaint);
                    mBokehEffectPaint.setXfermode(mPorterDuffXfermodeDstOut);
                    canvas.drawBitmap(mMaskResultImage, mMatImageResult, mBokehEffectPaint);
                    mBokehEffectPaint.setXfermode(null);
                    canvas.restoreToCount(layerId);
                }
                // The tint fills a second layer and DST_OUT removes it where the mask is opaque,
                // so only areas without mask are tinted.
                if (mShowBokehDaubArea && !mShowOriginal) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        layerId = canvas.saveLayer(mImageRect, null);
                    } else {
                        layerId = canvas.saveLayer(mImageRect, null, Canvas.ALL_SAVE_FLAG);
                    }
                    canvas.drawColor(mAnimColor);
                    canvas.drawBitmap(mMaskResultImage, mMatImageResult, mPaintDstOut);
                    canvas.restoreToCount(layerId);
                }
            }
        }

        if (mEnableMagnifier && mBmpImage != null && !mBmpImage.isRecycled()) {
            // Image corners in the order top-left, top-right, bottom-left, bottom-right, mapped
            // through the fit matrix and then the zoom matrix into screen coordinates for the
            // magnifier.
            mImageFloats = new float[]{0, 0, mBmpImage.getWidth(), 0, 0, mBmpImage.getHeight(), mBmpImage.getWidth(), mBmpImage.getHeight()};
            mMatImageResult.mapPoints(mImageFloats);
            mBokehHandle.getMatrix().mapPoints(mImageFloats);
            if (mMagnifierView != null) {
                mMagnifierView.setImageFloats(mImageFloats);
            }
        }
        if (mBlShowPaintSize) {
            if (mBlShowCenterPosition) {
                // Removing the matrix draws in plain view pixels at the view's center, so the
                // radius is scaled by the zoom by hand. Example: width 20, blur 36.5 and zoom 2
                // give (20 + 36.5) * 2 / 2 = 56.5.
                canvas.setMatrix(null);
                canvas.drawCircle(getWidth() / 2,
                        getHeight() / 2,
                        (mCurrentPaintWidth + mBlurRadius) * getScale(mBokehHandle.getMatrix()) / 2,
                        mPiantEx);

            } else {
                // Under the zoom matrix the circle sits at the last brush point with the unscaled
                // radius; it is hidden while the raw touch is within 8 pixels of the left or top
                // edge.
                if (mCurrentPos.x > 8 && mCurrentPos.y > 8) {
                    canvas.drawCircle(mX, mY, (mCurrentPaintWidth + mBlurRadius) / 2, mPiantEx);
                }

            }
        }
    }

    private float getScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[0];
    }

    /**
     * Computed once: the image bounds in unzoomed view coordinates are passed to the controller
     * and kept in mImageRect, which onDraw also uses as the layer bounds. Both fit matrices are
     * built the same way, so the two mappings give the same rectangle.
     */
    private void setContentRect() {
        if (mImageRect == null) {
            mImageRect = new RectF();
            mImageRect.set(0, 0, mImageW, mImageH);
            if (mMatImage != null) {
                mMatImage.mapRect(mImageRect);
                mBokehHandle.setContentRect(mImageRect);
            }
            mImageRect.set(0, 0, mImageW, mImageH);
            if (mMatImageResult != null) {
                mMatImageResult.mapRect(mImageRect);
                mBokehHandle.setContentRect(mImageRect);
            }
        }
    }

    /**
     * Draws the current path onto the mask and the result mask, building each canvas on first use
     * with a matrix from view coordinates to that bitmap's pixels. In face-segmentation mode
     * mCurPath holds the whole stroke so far, so each call redraws it from the start.
     */
    public void doSmartCutTrim() {
        if (mCanvasMask == null && mMaskImage != null) {
            mCanvasMask = new Canvas(mMaskImage);
            mCanvasMask.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            RectF rcSrc = new RectF(0, 0, mMaskImage.getWidth(), mMaskImage.getHeight());
            refresh();
            mMatImage.mapRect(rcSrc);
            RectF rcDst = new RectF(0, 0, mMaskImage.getWidth(), mMaskImage.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(rcSrc, rcDst, Matrix.ScaleToFit.FILL);
            mCanvasMask.setMatrix(matrix);
        }
        if (mCanvasMaskResult == null && mMaskResultImage != null) {
            mCanvasMaskResult = new Canvas(mMaskResultImage);
            mCanvasMaskResult.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            RectF rcSrcResult = new RectF(0, 0, mMaskResultImage.getWidth(), mMaskResultImage.getHeight());
            refresh();
            mMatImageResult.mapRect(rcSrcResult);
            RectF rcDstResult = new RectF(0, 0, mMaskResultImage.getWidth(), mMaskResultImage.getHeight());
            Matrix matrixResult = new Matrix();
            matrixResult.setRectToRect(rcSrcResult, rcDstResult, Matrix.ScaleToFit.FILL);
            mCanvasMaskResult.setMatrix(matrixResult);

        }

        if (mCanvasMaskResult != null) {
            // The mask canvases map unzoomed view units to image pixels, the same units as the
            // brush circle, so both paints use the plain width and a stroke matches the circle at
            // any zoom.
            mInAddPaint.setStrokeWidth(mCurrentPaintWidth);
            mInDelPaint.setStrokeWidth(mCurrentPaintWidth);
            mCanvasMaskResult.drawPath(mCurPath, mIsAddPath ? mInAddPaint : mInDelPaint);
        }

        if (mCanvasMask != null) {
            mInAddPaint.setStrokeWidth(mCurrentPaintWidth);
            mInDelPaint.setStrokeWidth(mCurrentPaintWidth);
            mCanvasMask.drawPath(mCurPath, mIsAddPath ? mInAddPaint : mInDelPaint);
        }

        // Without a smoothing kernel the result becomes a fresh copy of the mask after every draw.
        if (mKsize == 0 && mMaskImage != null) {
            mMaskResultImage = mMaskImage.copy(Config.ARGB_8888, true);
        }
    }

    /**
     * Starts over with a new engine and adopts img and mask as given, without copying them; only
     * the result mask is a copy. Segmentation runs on the calling thread.
     */
    public void doFaceSegment(Bitmap img, Bitmap mask) {
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        mSegEngine = new FaceSegmentEngine(getContext());
        mBmpImage = img;
        mMaskImage = mask;
        mMaskResultImage = mask.copy(Bitmap.Config.ARGB_8888, true);
        mSegEngine.setMaskImg(mMaskImage);
        mSegEngine.copyImage(mMaskResultImage, 3);
        singleProcessFaceSegment();
        postInvalidate();
    }

    /**
     * generateMaskImageOrg creates the new engine that singleProcessFaceSegment needs and fills a
     * fresh mask before segmentation runs.
     */
    public void doFaceSegment() {
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        generateMaskImageOrg(mBmpImage);
        singleProcessFaceSegment();
        postInvalidate();
    }

    /**
     * The generated mask is replaced at once by a copy of mask, and the result by a copy of
     * maskResult, before the engine is given all three bitmaps.
     */
    public void showMask(Bitmap mask, Bitmap maskResult) {
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        generateMaskImageOrg(mBmpImage);
        setMaskImage(mask);
        setMaskResultImage(maskResult);
        if (mSegEngine == null) {
            mSegEngine = new FaceSegmentEngine(getContext());
        }
        mSegEngine.showMask(mBmpImage, mMaskImage, mMaskResultImage);
        postInvalidate();
    }


    /**
     * ksize 0 returns before either listener callback. Otherwise onStartHandleMask runs on the
     * calling thread, and the single-thread executor runs smoothing jobs one at a time in the
     * order they were submitted.
     */
    public void processSmoothBlur(final int option, final int ksize) {
        if (ksize == 0) {
            return;
        }
        if (mFaceSegmentListener != null) {
            mFaceSegmentListener.onStartHandleMask();
        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mSegEngine == null) {
                    mSegEngine = new FaceSegmentEngine(getContext());
                }
                // The blur runs on the executor thread; the result bitmap is swapped in on the UI
                // thread below, together with dropping the cached result canvas.
                final Bitmap result = mSegEngine.processSmoothBlur(mMaskImage, mMaskColor, option, ksize);

                // The kernel size is recorded and the result handed to the engine only when the
                // size changed.
                if (mKsize != ksize) {
                    mKsize = ksize;
                    mSegEngine.copyImage(result, 3);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        mMaskResultImage = result;
                        // The cached canvas points at the old result bitmap, so dropping it makes
                        // the next doSmartCutTrim draw on the new one.
                        mCanvasMaskResult = null;
                        invalidate();
                        if (mFaceSegmentListener != null) {
                            mFaceSegmentListener.onFinishHandleMask();
                        }
                    }
                });
                Log.d("singleThreadExecutor", "ksize:" + ksize);
            }
        });

    }

    /**
     * Same as doFaceSegment(), except the redraw is posted only when needPost is true.
     */
    public void doFaceSegment(boolean needPost) {
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        generateMaskImageOrg(mBmpImage);
        singleProcessFaceSegment();
        if (needPost) {
            postInvalidate();
        }
    }

    public void doFaceSegment(Bitmap bitmap) {
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        // Segmentation runs again only for a different bitmap.
        if (mBmpImage == null || mBmpImage != bitmap) {
            setImage(bitmap);
            generateMaskImageOrg(bitmap);
            singleProcessFaceSegment();
            postInvalidate();
        }
    }

    /**
     * Runs the engine's segmentation once per image. mHasDoSegMent is set only when the result
     * reports success, so a failed run is retried on the next call, and onDestory clears it.
     * mMaskResultImage becomes a copy of mMaskImage taken after doIt. The engine and mMaskImage
     * must already exist.
     */
    private void singleProcessFaceSegment() {
        if (mHasDoSegMent) {
            return;
        }
        long time = 0;
        if (mDebug) {
            time = System.currentTimeMillis();
        }

        mSegEngine.useCloudAlgorithm(isUseCloud);
        CloudResult cloudResult = mSegEngine.doIt(mBmpImage, mMaskImage);
        mMaskResultImage = mMaskImage.copy(Bitmap.Config.ARGB_8888, true);
        if (mDebug) {
            Log.e(TAG, "cutcut costTime = " + (System.currentTimeMillis() - time) + "ms");
        }

        if (cloudResult.isSuccess()) {
            mHasDoSegMent = true;
        }
    }

    public enum BokehType {
        DISK, HEART, HEXAGONAL, TRIANGLE
    }

    /**
     * Writes bitmap as PNG; the quality argument has no effect for PNG. Returns false when the
     * file cannot be opened or written.
     */
    public static boolean saveBmp(Bitmap bitmap, String filepath) {
        File file = new File(filepath);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the export at the image's own size. Face-segmentation mode keeps image pixels only
     * where the result mask is opaque and leaves a transparent background. Bokeh mode puts the
     * blurred image over the sharp original outside the mask. Returns null when a needed bitmap is
     * missing or recycled.
     */
    public Bitmap saveBitmap() {
        if (mFacesegmentMode) {
            if (mMaskImage == null || mMaskImage.isRecycled()) {
                return null;
            }

            if (mMaskResultImage == null || mMaskResultImage.isRecycled()) {
                return null;
            }

            if (mBmpImage == null || mBmpImage.isRecycled()) {
                return null;
            }
            // Without an engine the live image itself is returned, not a new bitmap.
            if (mSegEngine == null) {
                return mBmpImage;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap.Config config = Config.ARGB_8888;
            Bitmap mAlphaImage = Bitmap.createBitmap(mImageW, mImageH, config);
            Canvas cv = new Canvas(mAlphaImage);
            cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            cv.drawBitmap(mBmpImage, 0, 0, paint);
            // DST_IN keeps the image only where the mask has alpha, scaled by that alpha, which
            // cuts the region out.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            cv.drawBitmap(mMaskResultImage, 0, 0, paint);
            return mAlphaImage;
        } else {
            if (mBmpImageCopy == null || mBmpImageCopy.isRecycled()) {
                return null;
            }
            if (mMaskImage == null || mMaskImage.isRecycled()) {
                return null;
            }
            if (mMaskResultImage == null || mMaskResultImage.isRecycled()) {
                return null;
            }
            if (mBmpImage == null || mBmpImage.isRecycled()) {
                return null;
            }
            Bitmap.Config config = Config.ARGB_8888;
            Bitmap mAlphaImage = Bitmap.createBitmap(mImageW, mImageH, config);
            Canvas canvas = new Canvas(mAlphaImage);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(mBmpImageCopy, 0, 0, null);
            Bitmap bokehBmp = null;
            try {
                bokehBmp = mMaskResultImage.copy(Config.ARGB_8888, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bokehBmp == null || bokehBmp.isRecycled()) {
                return null;
            }
            if (mBmpImage == null) {
                return null;
            }
            Canvas cv = new Canvas(bokehBmp);
            cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            cv.drawBitmap(bokehBmp, 0, 0, mBokehEffectPaint);
            // SRC_OUT keeps the blurred image only where the mask copy is transparent; the result
            // is drawn over the sharp original, so marked areas stay sharp.
            mBokehEffectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            cv.drawBitmap(mBmpImage, 0, 0, mBokehEffectPaint);
            mBokehEffectPaint.setXfermode(null);

            canvas.drawBitmap(bokehBmp, 0, 0, null);
            if (bokehBmp != null) {
                bokehBmp.recycle();
            }
            return mAlphaImage;
        }
    }

    /**
     * Checks the same bitmaps saveBitmap needs, so a true result means it will not return null; in
     * face-segmentation mode it also requires an engine.
     */
    public boolean isValidSaveOption() {
        if (mFacesegmentMode) {
            return mMaskImage != null && !mMaskImage.isRecycled()
                    && mMaskResultImage != null && !mMaskResultImage.isRecycled()
                    && mBmpImage != null && !mBmpImage.isRecycled()
                    && mSegEngine != null;
        } else {
            return mBmpImageCopy != null && !mBmpImageCopy.isRecycled()
                    && mMaskImage != null && !mMaskImage.isRecycled()
                    && mMaskResultImage != null && !mMaskResultImage.isRecycled()
                    && mBmpImage != null && !mBmpImage.isRecycled();
        }
    }

    public void setActionUpListener(ActionUpListener listener) {
        mActionUpListener = listener;
    }

    public void enableMagnifier(boolean enable) {
        mEnableMagnifier = enable;
    }

    /**
     * Also shows the brush circle at the view's center on the next draw while the size display is
     * on; the next touch returns it to the brush point.
     */
    public void setPaintWidth(float currentPaintWidth) {
        mBlShowCenterPosition = true;
        mCurrentPaintWidth = currentPaintWidth;
        mInAddPaint.setStrokeWidth(currentPaintWidth);
        mInDelPaint.setStrokeWidth(currentPaintWidth);
        if (mMagnifierView != null) {
            mMagnifierView.setPaintWidth(currentPaintWidth);
        }
        postInvalidate();
    }

    /**
     * Releases all bitmaps and the engine and clears the undo and redo stacks, the cached canvases
     * and the fit matrices, so the next image gets fresh matrices and segmentation can run again.
     * It also removes the bokeh blur filter and resets the overlay alpha.
     */
    public void onDestory() {
        mImageRect = null;
        mMatImage = null;
        mMatImageResult = null;
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mInAddPaint != null) {
            mInAddPaint.setMaskFilter(null);
        }
        if (mPaint != null) {
            mPaint.setAlpha(178);
        }
        if (mBmpImage != null && !mBmpImage.isRecycled()) {
            mBmpImage.recycle();
            mBmpImage = null;
        }
        if (mBmpImageCopy != null && !mBmpImageCopy.isRecycled()) {
            mBmpImageCopy.recycle();
            mBmpImageCopy = null;
        }
        if (mMaskImage != null && !mMaskImage.isRecycled()) {
            mMaskImage.recycle();
            mMaskImage = null;
        }
        if (mMaskResultImage != null && !mMaskResultImage.isRecycled()) {
            mMaskResultImage.recycle();
            mMaskResultImage = null;
        }
        if (mSegEngine != null) {
            mSegEngine.destroy();
            mSegEngine = null;
        }
        if (mBokehHandle != null) {
            mBokehHandle.getMatrix().reset();
        }

        mHasDoSegMent = false;
        mCopyedBokehMask = false;

        mDList.clear();
        mRList.clear();
        mDLList.clear();
        mRLList.clear();

        mCanvasMask = null;
        mCanvasMaskResult = null;
        mShowOriginal = false;
    }

    /**
     * Only the add paint takes the new color; masks made later by generateMaskImageOrg use it too.
     */
    public void setMaskColor(int maskColor) {
        mMaskColor = maskColor;
        mInAddPaint.setColor(mMaskColor);
    }

    public interface FaceSegmentListener {
        void onStartHandleMask();

        void onFinishHandleMask();
    }

    public interface ActionUpListener {
        void onActionUp();
    }

    /**
     * One recorded stroke: whether it added or erased, its own path copy, and the brush width when
     * it was drawn, all used by commondoSmartCutTrim to replay it.
     */
    class ActionPath {

        boolean isAddPath;
        Path path;
        float paintWidth;

        public ActionPath(boolean isAddPath, Path path, float paintWidth) {
            super();
            this.isAddPath = isAddPath;
            this.path = path;
            this.paintWidth = paintWidth;
        }
    }
}
