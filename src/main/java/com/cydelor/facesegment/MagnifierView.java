/*
 * Draws a magnifier box near the top of the view while a finger is down. DispachTouchEvent must be
 * called by the owner, since it is not an override. On down and move it snapshots dispView into
 * screenbitmap, records the touch point and invalidates. While bDisplayZoom is set, onDraw then
 * paints the snapshot inside the box, centred on that point and clamped to the image bounds from
 * setImageFloats. It adds a frame and a circle of the brush radius. The box starts on the left and
 * swaps sides when the finger enters it. The listener gets begin and end points offset by the
 * layout origin.
 */
package com.cydelor.facesegment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("DrawAllocation")
public class MagnifierView extends View {
    /**
     * Zoom of the magnified content. At 1.0 the box shows the snapshot at its own pixel size.
     */
    final static private float FACTOR = 1.0f;

    private Path mPath = new Path();
    private Matrix matrix = new Matrix();
    private Bitmap zoombitmap = null;
    private Bitmap screenbitmap = null;
    private Bitmap mCurrentBmp = null;
    /**
     * Half-width and half-height of the box. Being static, they are shared by every instance, and
     * any instance's onSizeChanged resets them for all.
     */
    private static int XRADIUS = 100;
    private static int YRADIUS = 100;
    Paint paint = new Paint();
    Paint mFramePaint;
    Paint mPaint;
    Paint mPaintTriangle;
    Path mPathTriangle = null;
    Context mContext;
    int mViewWidth;
    int mViewHeight;
    int mStartX = 0;
    int mStartY = 0;
    int mBottomMargin = 0;
    int mLeftViewX = 0;
    int mTopViewY = 0;
    /**
     * 0 puts the box in leftviewrect, 1 in rightviewrect.
     */
    int mTopViewIndex = -1;
    private View dispView;
    Rect leftviewrect;
    Rect rightviewrect;

    int pointradious = 0;

    int mCurrentpoint = -1;
    MotionEvent currentevent;

    private Bitmap circleresource;

    private OnSelectPointListenter mselectpointListener = null;

    float mCircle = 0;
    Matrix mMatCanvas = null;
    boolean bDisplayZoom;
    int mCurrentX = 0;
    int mCurrentY = 0;
    float[] boundPoints;
    /**
     * Indices 0 and 1 are read as the image's left and top, and 2 and 5 as its right and bottom,
     * in view coordinates.
     */
    private float[] mImageFloats = null;

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intial(context);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intial(context);
    }

    public MagnifierView(Context context) {
        super(context);
        Intial(context);
    }

    private void Intial(Context context) {
        mContext = context;
        bDisplayZoom = false;
        paint.setAntiAlias(true);
        mCurrentpoint = -1;

        mFramePaint = new Paint();
        mFramePaint.setStrokeWidth(10);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);

        leftviewrect = new Rect();
        rightviewrect = new Rect();

        mTopViewIndex = 0;

        mPaintTriangle = new Paint();
        mPaintTriangle.setStyle(Paint.Style.FILL);
        mPaintTriangle.setColor(Color.WHITE);

        mPathTriangle = new Path();

        // A software layer makes DoDraw's clipPath and PorterDuff clear run in software.
        disableHWAccelerated();
        bringToFront();
    }

    @SuppressLint("NewApi")
    private void disableHWAccelerated() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setDisplayView(View dispView) {
        this.dispView = dispView;
    }

    public void intialbackgroudbmp(Bitmap bitmap) {
        this.screenbitmap = bitmap;
    }

    /**
     * mStartX and mStartY are subtracted from the touch coordinates passed to the listener.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (changed) {
            mStartX = left;
            mStartY = top;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            bDisplayZoom = false;
            mViewWidth = w;
            mViewHeight = h;
            // With w=1080 and mLeftViewX=0: XRADIUS=270 and YRADIUS=180, so the box is 540x360.
            // The left rect spans x 0..540 and the right one x 539..1079.
            XRADIUS = (w - mLeftViewX * 2) / 4;
            YRADIUS = XRADIUS * 2 / 3;
            // mPath is cleared first, so it holds only the rect for the current size.
            mPath.reset();
            mPath.addRect(0, 0, XRADIUS * 2, YRADIUS * 2, Path.Direction.CW);
            leftviewrect.left = mLeftViewX;
            leftviewrect.right = mLeftViewX + XRADIUS * 2;

            rightviewrect.left = mViewWidth - 1 - mLeftViewX - XRADIUS * 2;
            rightviewrect.right = mViewWidth - 1 - mLeftViewX;

            leftviewrect.top = rightviewrect.top = mTopViewY;
            leftviewrect.bottom = rightviewrect.bottom = mTopViewY + YRADIUS
                    * 2;
            // Each resize puts the box back on the left.
            mTopViewIndex = 0;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bDisplayZoom) {
            DoDraw(canvas);
        }
        super.onDraw(canvas);
    }

    void DoDraw(Canvas canvas) {
        // Clears the whole canvas, so a box from the previous frame does not stay visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        System.currentTimeMillis();
        try {
            int dstx = leftviewrect.left;
            if (bDisplayZoom) {
                canvas.save();
                // If the finger is inside the box's current rect, the box moves to the other side
                // so it never covers the touch point.
                if (mTopViewIndex == 0 && leftviewrect.contains(mCurrentX, mCurrentY)) {
                    mTopViewIndex = 1;
                }
                if (mTopViewIndex == 1 && rightviewrect.contains(mCurrentX, mCurrentY)) {
                    mTopViewIndex = 0;
                }

                if (mTopViewIndex == 1) {
                    dstx = rightviewrect.left;
                }
                // mPath is a rect at the origin, so translating first places the clip exactly over
                // the chosen box.
                canvas.translate(dstx, mTopViewY);
                canvas.clipPath(mPath);
                canvas.scale(FACTOR, FACTOR);
                // The brush radius is mapped through mMatCanvas, when set, into view scale.
                float fcircle = mCircle;
                if (mMatCanvas != null)
                    fcircle = mMatCanvas.mapRadius(fcircle);

                // Clamps the centre to the image's horizontal span widened by fcircle, or to the
                // view edge when the image extends past it. Example: image left 100, fcircle 20,
                // touch x 50 gives mCurrentX 80. The clamped value is kept in mCurrentX.
                if (mCurrentX < mImageFloats[0] - fcircle && mImageFloats[0] > 0)
                    mCurrentX = (int) (mImageFloats[0] - fcircle);
                else if (mCurrentX <= 0 - fcircle && mImageFloats[0] < 0)
                    mCurrentX = (int) (0 - fcircle);
                else if (mCurrentX >= mImageFloats[2] + fcircle
                        && mImageFloats[2] <= mViewWidth)
                    mCurrentX = (int) (mImageFloats[2] + fcircle);
                else if (mCurrentX > mViewWidth + fcircle
                        && mImageFloats[2] > mViewWidth)
                    mCurrentX = (int) (mViewWidth + fcircle);
                if (mCurrentY < mImageFloats[1] - fcircle && mImageFloats[1] > 0)
                    mCurrentY = (int) (mImageFloats[1] - fcircle);
                else if (mCurrentY <= 0 - fcircle && mImageFloats[1] < 0)
                    mCurrentY = (int) (0 - fcircle);
                else if (mCurrentY >= mImageFloats[5] + fcircle
                        && mImageFloats[5] <= mViewHeight)
                    mCurrentY = (int) (mImageFloats[5] + fcircle);
                else if (mCurrentY > mViewHeight + fcircle
                        && mImageFloats[5] > mViewHeight)
                    mCurrentY = (int) (mViewHeight + fcircle);
                // Moves the touch point to the box centre. Example: XRADIUS 270 and mCurrentX 400
                // give an x offset of -130, so x 400 lands at 270.
                canvas.translate(XRADIUS / FACTOR - mCurrentX, YRADIUS / FACTOR - mCurrentY);
                // The black fill shows wherever the snapshot does not reach.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(screenbitmap, 0, 0, paint);
                canvas.restore();
                canvas.save();
                // The frame is inset 5 px so its 10 px stroke stays inside the box.
                canvas.drawRect(dstx + 5, mTopViewY + 5, dstx + XRADIUS * 2 - 5,
                        mTopViewY + YRADIUS * 2 - 5, mFramePaint);
                if (mCurrentBmp != null) {
                    canvas.drawBitmap(mCurrentBmp, dstx, 0, null);
                }
                // The mapped circle is drawn only if it fits the box with 10 px to spare. An
                // unmapped radius is drawn whatever its size.
                if (mMatCanvas != null) {
                    float r = mMatCanvas.mapRadius(mCircle);
                    if (r < Math.min(XRADIUS - 10, YRADIUS - 10))
                        canvas.drawCircle(dstx + XRADIUS, mTopViewY + YRADIUS, r, mPaint);
                } else
                    canvas.drawCircle(dstx + XRADIUS, mTopViewY + YRADIUS, mCircle, mPaint);
                canvas.restore();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        System.currentTimeMillis();
    }

    public interface OnSelectPointListenter {
        void onSelectEnd(float x, float y, int radius);

        void onSelectBegin(float x, float y, int radius);
    }

    public void setSelectPointEndListener(OnSelectPointListenter listener) {
        mselectpointListener = listener;
    }

    /**
     * Returns true for down, move, up and cancel, and false for any other action such as a second
     * pointer.
     */
    public boolean DispachTouchEvent(MotionEvent event) {
        currentevent = event;
        boolean bHandle = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mTopViewIndex = 0;
                bDisplayZoom = true;
                // Recycles the previous snapshot before taking a new one, so only one full-size
                // copy is held at a time.
                if (screenbitmap != null && !screenbitmap.isRecycled()) {
                    screenbitmap.recycle();
                    screenbitmap = null;
                }
                screenbitmap = convertViewToBitmap(dispView);
                mCurrentX = (int) currentevent.getX();
                mCurrentY = (int) currentevent.getY();
                // The radius reported is half the circle bitmap's width over FACTOR; an 80 px
                // bitmap gives 40. setCircleResource must have been called when a listener is set.
                if(mselectpointListener!=null)
                    mselectpointListener.onSelectBegin(event.getX() - mStartX, event.getY() - mStartY, (int)(circleresource.getWidth()/2/FACTOR));
                invalidate();
                bHandle = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (screenbitmap != null && !screenbitmap.isRecycled()) {
                    screenbitmap.recycle();
                    screenbitmap = null;
                }
                screenbitmap = convertViewToBitmap(dispView);
                mCurrentX = (int) currentevent.getX();
                mCurrentY = (int) currentevent.getY();
                invalidate();
                bHandle = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zoom is hidden before the listener runs, and the final invalidate removes the
                // box.
                bDisplayZoom = false;
                mCurrentX = (int) currentevent.getX();
                mCurrentY = (int) currentevent.getY();
                invalidate();
                if(mselectpointListener!=null)
                    mselectpointListener.onSelectEnd(event.getX() - mStartX, event.getY() - mStartY, (int)(circleresource.getWidth()/2/FACTOR));
                bHandle = true;
                break;
        }
        return bHandle;

    }

    public void setCircleResource(Bitmap bitmap) {
        circleresource = bitmap;
    }

    /**
     * Takes a stroke width and stores half of it as the circle radius.
     */
    public void setPaintWidth(float f) {
        mCircle = f / 2;
    }

    /**
     * RGB_565 keeps no alpha. The view needs a nonzero width and height, or Bitmap.createBitmap
     * throws IllegalArgumentException.
     */
    public static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A null matrix means mCircle is used unscaled in DoDraw.
     */
    public void setMatCanvas(Matrix mat) {
        mMatCanvas = mat;
    }

    public void setDisplayZoom(boolean b) {
        bDisplayZoom = b;
    }

    public void setCurrentBmp(Bitmap currentBmp) {
        this.mCurrentBmp = currentBmp;
    }

    public void setImageFloats(float[] floats) {
        this.mImageFloats = floats;
    }
}
