/*
 * Replays scripted brush strokes over a source image: each stroke is painted into an off-screen
 * mask bitmap, and onDraw shows an overlay image only where that mask has been painted. setBitmap
 * must run first with a non-null source, because it sizes the view to 320 dp wide and creates the
 * mask and its canvas. Keyframes passed to addKeyframe are scaled from a 1440-wide reference and
 * routed by type to startStroke, extendStroke or endStroke, which share the current path and
 * last-point state. animateScale zooms the whole composite through a shared Matrix, which onDraw
 * also uses to place the pointer images. Mode 0 swaps the brush for a clearing paint that erases
 * the mask.
 */
package com.cydelor.beautyedit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.advanceditor.editbase.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseView extends View {

    /**
     * Points closer than 4 px to the last accepted point on both axes are dropped by extendStroke;
     * from (100,100), a move to (103,102) is ignored, but a move to (104,100) adds a segment.
     */
    private static final float MOVE_THRESHOLD = 4f;
    /**
     * 18 dp converted to pixels; updatePaint uses it only while no paint exists, and after that it
     * carries over the current paint's width.
     */
    private float mBaseStrokeWidth;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Last accepted stroke point in view coordinates; -1 means no stroke is in progress, and
     * onDraw places the pointer here.
     */
    private float mLastX = -1;
    private float mLastY = -1;
    /**
     * Finished strokes, appended by endStroke and emptied by clearStrokes.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    private final List<Stroke> mPendingStrokes = new ArrayList<>();
    private Paint mPaint;
    private Path mCurrentPath;
    private final int INVALID_INDEX = -1;
    /**
     * Marks at one third and two thirds of the view, set once in setBitmap; while animateScale
     * runs, onDraw draws a pointer at each.
     */
    private float[] startPoint;
    private float[] endPoint;

    private int viewHeight;
    private int viewWidth;

    /**
     * sourceBitmap is the base layer, overlayBitmap is revealed through strokeBitmap (the mask),
     * and pointerBitmap is the cursor image; the view owns strokeBitmap, recycling it on detach
     * and replacing it on attach or clear.
     */
    private Bitmap sourceBitmap, overlayBitmap, strokeBitmap, pointerBitmap;
    private Canvas strokeCanvas;

    // 笔刷素材
    @SuppressWarnings("FieldCanBeLocal") private Bitmap[] thumbs;
    /**
     * Captures the paint, path and brush images in use when a stroke starts; later paint changes
     * build a new Paint, so a captured paint keeps its old settings.
     */
    private static class Stroke {
        List<Point> points = new ArrayList<>();
        Paint paint;
        Path path;
        Bitmap[] thumbs;
    }

    /**
     * Makes the sizing and mask allocation in setBitmap happen once; later calls only swap the
     * three bitmaps and keep the size and the mask contents.
     */
    private boolean thumbsSet = false;
    private Stroke currentStroke;
    /**
     * Starts at -1; 0 selects the erasing paint, and any other value selects the tiled brush
     * shader.
     */
    private int mode = -1;
    private int thumbIndex = 0;
    private Rect bounds = null;
    private boolean layerHidden = false;
    /**
     * Scale matrix applied to the composited layers and used to map pointer positions; it stays
     * identity until animateScale and is reset by clearBitmap.
     */
    private Matrix transform = null;

    // transform
    boolean animating = false;

    /**
     * DST_IN keeps the overlay pixels already in the layer only where the mask has alpha, scaled
     * by that alpha, so unpainted mask areas let the source show through.
     */
    private final PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private long lastTime = 0L;


    public CourseView(Context context) {
        super(context);
        initView();
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, so the view must be built on a
     * thread that has one, such as the main thread; the view stays invisible for 100 ms, then
     * re-lays out and shows.
     */
    private void initView() {
        transform = new Matrix();

        Context context = getContext();
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);// 打开软件绘制，不然ClearPaint无效

        mBaseStrokeWidth = DensityUtil.dpToPx(context, 18);
        updatePaint();
        setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Example at density 3: 320 dp is 960 px, so a 1000x1500 source gives a 960x1440 view,
     * startPoint (320, 960) and endPoint (640, 480).
     */
    public void setBitmap(Bitmap src, Bitmap overlay, Bitmap pointer) {
        sourceBitmap = src;
        overlayBitmap = overlay;
        pointerBitmap = pointer;

        if (!thumbsSet && sourceBitmap != null) {
            thumbsSet = true;

            viewWidth = DensityUtil.dpToPx(getContext(), 320);
            // Integer arithmetic truncates the height, and a zero-width source would divide by
            // zero.
            viewHeight = viewWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth();

            startPoint = new float[]{viewWidth / 3, viewHeight * 2 / 3};
            endPoint = new float[]{viewWidth * 2 / 3, viewHeight / 3};

            // Writes into the existing layout params, so the view must already have them, for
            // example by having been added to a parent.
            getLayoutParams().width = viewWidth;
            getLayoutParams().height = viewHeight;
            requestLayout();

            bounds = new Rect(0, 0, viewWidth, viewHeight);
            strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokeBitmap);
        }
    }

    /**
     * Scales from 1 to scale about the view centre with an accelerating curve; animating is
     * cleared and the callback fires only on an update whose value equals scale exactly and when
     * callback is non-null, so with a null callback animating stays true until clearBitmap.
     */
    public void animateScale(long duration, final float scale, final ValueCallback<Boolean> callback) {
        animating = true;

        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, scale);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                transform.reset();
                // Resetting first keeps each frame's matrix a pure scale rather than a product of
                // every earlier frame.
                transform.postScale(value, value, viewWidth / 2, viewHeight / 2);
                if (value == scale && callback != null) {
                    animating = false;
                    callback.onValue(true);
                }
                postInvalidate();
            }
        });

        animator.start();
    }

    /**
     * A detach recycles the mask, so reattaching starts from a fresh empty mask and any strokes
     * painted earlier are gone.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (strokeBitmap != null && strokeBitmap.isRecycled()) {
            strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            strokeCanvas.setBitmap(strokeBitmap);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
        }
    }

    /**
     * The outer layer holds the transformed picture; the inner layer first receives the overlay,
     * then the mask with DST_IN, so only the painted parts of the overlay merge over the source
     * when the inner layer is restored.
     */
    @Override public void onDraw(Canvas canvas) {
        int id = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.concat(transform);

        if (sourceBitmap != null) {
            // The shared paint's transfer mode is reset before every source and overlay draw, so
            // DST_IN applies only to the mask draw.
            mBitmapPaint.setXfermode(null);
            canvas.drawBitmap(sourceBitmap, null, bounds, mBitmapPaint);
        }
        if (!layerHidden) {
            int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, null, bounds, mBitmapPaint);
            }
            mBitmapPaint.setXfermode(dstInXfermode);
            if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
                canvas.drawBitmap(strokeBitmap, 0, 0, mBitmapPaint);
            }
            mBitmapPaint.setXfermode(null);
            canvas.restoreToCount(layerId);
        }
        canvas.restoreToCount(id);

        // The pointer is drawn after both layers are restored, outside the zoom; its centre is
        // mapped through the matrix so it follows the zoom while the image keeps its size.
        if (pointerBitmap != null) {
            float[] f =new float[]{mLastX, mLastY};
            transform.mapPoints(f);
            canvas.drawBitmap(pointerBitmap, f[0] - pointerBitmap.getWidth() / 2, f[1] - pointerBitmap.getHeight() / 2,
                null);
        } else if (mCurrentPath != null) {
            // With no pointer bitmap a dot is drawn at the last stroke point; between strokes
            // nothing is drawn.
            canvas.drawPoint(mLastX, mLastY, mPaint);
        }

        // While zooming, extra pointers mark the two reference points, offset 10 px down-left for
        // the start and 10 px up-right for the end.
        if (animating && pointerBitmap != null) {
            float[] f = new float[2];
            if (startPoint != null) {
                f[0] = startPoint[0];
                f[1] = startPoint[1];
                transform.mapPoints(f);
                canvas.drawBitmap(pointerBitmap, f[0] - pointerBitmap.getWidth() / 2 - 10,
                    f[1] - pointerBitmap.getHeight() / 2 + 10, null);
            }
            if (endPoint != null) {
                f[0] = endPoint[0];
                f[1] = endPoint[1];
                transform.mapPoints(f);
                canvas.drawBitmap(pointerBitmap, f[0] - pointerBitmap.getWidth() / 2 + 10,
                    f[1] - pointerBitmap.getHeight() / 2 - 10, null);
            }
        }
    }

    //////// stroke input
    // create default paint
    private void updatePaint() {
        // A new Paint is built on every call, so the stroke width is read from the previous paint
        // to carry it over.
        float strokeWidth = mBaseStrokeWidth;
        if (mPaint != null) {
            strokeWidth = mPaint.getStrokeWidth();
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(Color.WHITE);
        // CLEAR erases mask pixels along the path, hiding the overlay there again.
        if (mode == 0) {
            mPaint.setAlpha(0x00);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // Without a brush image the paint stays plain white, which makes the mask fully opaque
            // along the path.
            Bitmap bmp = getPaintBmp();
            if (bmp != null) {
                BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaint.setShader(shader);
            }
        }
    }

    /**
     * Each stroke starts from brush image 0 and a fresh path; the stroke record shares mPaint and
     * the path, so later path segments also appear in the record.
     */
    private void startStroke(float x, float y) {
        thumbIndex = 0;
        mPendingStrokes.clear();
        currentStroke = new Stroke();

        currentStroke.paint = mPaint;
        currentStroke.thumbs = thumbs;
        mCurrentPath = new Path();
        currentStroke.path = mCurrentPath;
        mCurrentPath.moveTo(x, y);
        strokeCanvas.drawPath(mCurrentPath, mPaint);

        mLastX = x;
        mLastY = y;
    }

    /**
     * The previous point becomes the quadratic control point and the midpoint becomes the end
     * point, which smooths corners; from (100,100) to (110,104) the curve ends at (105,102). The
     * whole path is redrawn onto the mask each time.
     */
    private void extendStroke(float x, float y) {
        final float dx = Math.abs(x - mLastX);
        final float dy = Math.abs(mLastY - y);

        if (dx >= MOVE_THRESHOLD || dy >= MOVE_THRESHOLD) {
            if (mCurrentPath != null) {
                mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                strokeCanvas.drawPath(mCurrentPath, mPaint);
            }
            mLastX = x;
            mLastY = y;
        }
    }

    /**
     * x and y are not used; the final line closes the gap from the last midpoint to the last
     * accepted point, and the -1 reset makes onDraw skip the fallback dot.
     */
    private void endStroke(float x, float y) {
        if (mCurrentPath != null) {
            mCurrentPath.lineTo(mLastX, mLastY);
            strokeCanvas.drawPath(mCurrentPath, mPaint);
        }
        if (currentStroke != null) {
            mStrokes.add(currentStroke);
        }
        mCurrentPath = null;
        mLastX = -1;
        mLastY = -1;
        thumbIndex = 0;
    }

    //////    /////////////////////////////// common external methods

    public void setPaintWidth(float w) {
        // The paint is rebuilt before the width is set; a stroke in progress picks up the new
        // paint because extendStroke always draws with mPaint.
        updatePaint();
        mPaint.setStrokeWidth(w);
    }

    public float getPaintWidth() {
        return mPaint.getStrokeWidth();
    }

    /**
     * The canvas is pointed at the new empty mask before the old one is recycled, so it never
     * targets a recycled bitmap; the zoom is reset as well.
     */
    public void clearBitmap() {
        animating = false;
        if (transform != null) {
            transform.reset();
        }
        if (strokeBitmap != null) {
            Bitmap oldBitmap = strokeBitmap;
            strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            strokeCanvas.setBitmap(strokeBitmap);
            oldBitmap.recycle();

            invalidate();
        }
    }

    public void clearStrokes() {
        clearBitmap();
        mStrokes.clear();
        mPendingStrokes.clear();

    }

    /**
     * type 0 starts, 2 extends and 1 ends a stroke; x and y are in the 1440-wide reference space;
     * time is not read here and is left for callers that schedule addKeyframe.
     */
    public static class Keyframe {
        int type;
        float x,y;
        public long time;

        public Keyframe(int type, float x, float y, long time) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Each script begins with type 0, ends with type 1 at its last point, and has non-decreasing
     * times; on a 960 px view the first point (438, 1130) scales to about (292, 753.3).
     */
    public static CourseView.Keyframe[] keyframesA = {
        new Keyframe(0, 438, 1130, 0),
        new Keyframe(2, 438, 1130, 97),
        new Keyframe(2, 474.92044f, 1119, 188),
        new Keyframe(2, 510.97113f, 1117, 284),
        new Keyframe(2, 536.34174f, 1122, 367),
        new Keyframe(2, 566.0915f, 1134.061f, 447),
        new Keyframe(2, 595.8261f, 1150.4131f, 538),
        new Keyframe(2, 613.7239f, 1159, 616),
        new Keyframe(2, 628.2559f, 1166, 710),
        new Keyframe(2, 644.2663f, 1172.6332f, 787),
        new Keyframe(2, 659.8314f, 1176.9156f, 863),
        new Keyframe(2, 676.25964f, 1180, 939),
        new Keyframe(2, 691.2434f, 1185, 1015),
        new Keyframe(2, 706.8355f, 1187, 1096),
        new Keyframe(2, 726.5516f, 1189, 1173),
        new Keyframe(2, 740.6463f, 1190, 1247),
        new Keyframe(2, 760.9924f, 1190, 1344),
        new Keyframe(2, 775.44305f, 1190, 1442),
        new Keyframe(2, 784.82666f, 1190, 1519),
        new Keyframe(2, 792.08905f, 1186.9109f, 1594),
        new Keyframe(2, 805.4624f, 1184.5376f, 1670),
        new Keyframe(2, 815.4625f, 1182.2687f, 1744),
        new Keyframe(2, 827.07117f, 1179, 1819),
        new Keyframe(2, 835.88556f, 1174.5573f, 1895),
        new Keyframe(2, 845, 1175, 1969),
        new Keyframe(1, 845, 1175, 1969)
    };
    public static CourseView.Keyframe[] keyframesB = {
        new Keyframe(0, 818, 842, 0),
        new Keyframe(2, 818, 842, 98),
        new Keyframe(2, 844.4034f, 824.29834f, 382),
        new Keyframe(2, 857.28644f, 820, 457),
        new Keyframe(2, 869.4596f, 816.5404f, 514),
        new Keyframe(2, 885.77875f, 813, 569),
        new Keyframe(2, 896.20557f, 811, 623),
        new Keyframe(2, 907.567f, 809, 678),
        new Keyframe(2, 922.56775f, 808, 733),
        new Keyframe(2, 934.1157f, 808, 789),
        new Keyframe(2, 946.46606f, 811, 845),
        new Keyframe(2, 964.20245f, 814, 900),
        new Keyframe(2, 977.0147f, 818, 954),
        new Keyframe(2, 986.69543f, 821, 1010),
        new Keyframe(2, 996.78503f, 825, 1065),
        new Keyframe(2, 1007.3342f, 828, 1119),
        new Keyframe(2, 1017, 832, 1174),
        new Keyframe(1, 1017, 832, 1175)
    };
    public static CourseView.Keyframe[] keyframesC = {
        new Keyframe(0, 456,883, 0),
        new Keyframe(2, 484.9244f, 875, 115),
        new Keyframe(2, 514.72473f, 872, 170),
        new Keyframe(2, 568.5193f, 867, 245),
        new Keyframe(2, 632.9955f, 870.1106f, 315),
        new Keyframe(2, 727.9967f, 875, 387),
        new Keyframe(2, 773.45f, 877, 441),
        new Keyframe(2, 814.0317f, 882.0106f, 496),
        new Keyframe(2, 875.4202f, 895.4033f, 572),
        new Keyframe(2, 908.3509f, 906.1754f, 632),
        new Keyframe(2, 947.4087f, 924.7634f, 690),
        new Keyframe(2, 973.7159f, 935.3579f, 748),
        new Keyframe(2, 1007.39984f, 952.9332f, 806),
        new Keyframe(2, 1030.5317f, 968.53174f, 869),
        new Keyframe(2, 1042, 977.051f, 947),
        new Keyframe(2, 1045, 981.6885f, 1003),
        new Keyframe(2, 1045, 984.3202f, 1058),
        new Keyframe(2, 1045, 986.9414f, 1113),
        new Keyframe(2, 1045, 989, 1169),
        new Keyframe(2, 1037.5889f, 990, 1226),
        new Keyframe(2, 1028.8395f, 991, 1282),
        new Keyframe(2, 1008.5389f, 987.13477f, 1338),
        new Keyframe(2, 986.33887f, 983, 1394),
        new Keyframe(2, 962.6332f, 979, 1451),
        new Keyframe(2, 934.4031f, 974, 1507),
        new Keyframe(2, 911.167f, 969, 1564),
        new Keyframe(2, 880.0611f, 962, 1620),
        new Keyframe(2, 850.7616f, 957.55237f, 1677),
        new Keyframe(2, 817.6064f, 952.3213f, 1733),
        new Keyframe(2, 770.82446f, 941.9415f, 1792),
        new Keyframe(2, 737.863f, 934.7726f, 1850),
        new Keyframe(2, 687.97894f, 926, 1924),
        new Keyframe(2, 656.1037f, 924, 1982),
        new Keyframe(2, 612.7953f, 922, 2037),
        new Keyframe(2, 573.6389f, 925, 2093),
        new Keyframe(2, 533.8952f, 927.5864f, 2148),
        new Keyframe(2, 496.58508f, 933.88293f, 2203),
        new Keyframe(2, 464.5434f, 940.1522f, 2260),
        new Keyframe(2, 448.29788f, 947.3511f, 2316),
        new Keyframe(2, 431.7388f, 960.2612f, 2371),
        new Keyframe(2, 423.07294f, 973.8541f, 2427),
        new Keyframe(2, 418, 990.12476f, 2483),
        new Keyframe(2, 415.60565f, 999, 2539),
        new Keyframe(2, 415, 1000.5f, 2594),
        new Keyframe(2, 415, 996.89124f, 2672),
        new Keyframe(2, 430.3952f, 987.5349f, 2756),
        new Keyframe(2, 461.58817f, 974.27454f, 2841),
        new Keyframe(2, 484.1451f, 967.95166f, 2899),
        new Keyframe(2, 506.94193f, 963.7645f, 2954),
        new Keyframe(2, 550.8229f, 957.4354f, 3010),
        new Keyframe(2, 588.7824f, 951.2029f, 3066),
        new Keyframe(2, 636.91473f, 945, 3122),
        new Keyframe(2, 700.88464f, 947.2693f, 3178),
        new Keyframe(2, 743.9373f, 956.125f, 3233),
        new Keyframe(2, 778.81647f, 964.7633f, 3289),
        new Keyframe(2, 821.20154f, 981.0403f, 3345),
        new Keyframe(2, 847.0254f, 993.6836f, 3400),
        new Keyframe(2, 868.60626f, 1007.6063f, 3454),
        new Keyframe(2, 893.4384f, 1024.6256f, 3508),
        new Keyframe(2, 910.2207f, 1038.2207f, 3562),
        new Keyframe(2, 923.58905f, 1050.589f, 3616),
        new Keyframe(2, 937.45056f, 1061.967f, 3670),
        new Keyframe(2, 953.8655f, 1076.731f, 3725),
        new Keyframe(2, 961.0623f, 1083.0623f, 3780),
        new Keyframe(2, 966.1251f, 1088, 3837),
        new Keyframe(2, 968, 1088, 3890),
        new Keyframe(1, 968, 1088, 3891),
    };
    public static CourseView.Keyframe[] keyframesD = {
        new Keyframe(0, 458, 1022, 0),
        new Keyframe(2, 462, 1046.203f, 408),
        new Keyframe(2, 469, 1059.4956f, 503),
        new Keyframe(2, 473.81793f, 1074.818f, 579),
        new Keyframe(2, 477, 1087.1744f, 653),
        new Keyframe(2, 484.5439f, 1105.0879f, 727),
        new Keyframe(2, 491, 1118.83f, 799),
        new Keyframe(2, 500.2662f, 1138.2662f, 904),
        new Keyframe(2, 505.60693f, 1150.6069f, 977),
        new Keyframe(2, 508.94516f, 1159.9452f, 1049),
        new Keyframe(2, 514, 1174.4071f, 1121),
        new Keyframe(2, 517, 1190.1033f, 1203),
        new Keyframe(2, 512.96466f, 1202.0354f, 1298),
        new Keyframe(2, 506.70044f, 1203, 1371),
        new Keyframe(2, 490.33755f, 1195.3375f, 1452),
        new Keyframe(2, 471.95752f, 1177.915f, 1546),
        new Keyframe(2, 460.57538f, 1156.7262f, 1628),
        new Keyframe(2, 453, 1130.6414f, 1723),
        new Keyframe(2, 440, 1091.3693f, 1796),
        new Keyframe(2, 436.51044f, 1068.5314f, 1870),
        new Keyframe(2, 430.17447f, 1037.6979f, 1945),
        new Keyframe(2, 429, 1025, 2017),
        new Keyframe(1, 429, 1025, 2018)
    };


    /**
     * startStroke draws through strokeCanvas, so a type 0 keyframe needs an earlier setBitmap call
     * with a non-null source.
     */
    public void addKeyframe(CourseView.Keyframe keyframe) {
        applyKeyframe(keyframe.type, keyframe.x, keyframe.y);
    }

    // keyframe coordinates are given for a 1440-wide reference; scale them to the view width
    private void applyKeyframe(int type, float x, float y) {
        // Both axes use the width ratio, which keeps the aspect ratio; before setBitmap the width
        // is 0, so every point collapses to (0, 0).
        float ratio = viewWidth / 1440f;
        x *= ratio;
        y *= ratio;
        switch (type) {
            case 0:
                startStroke(x, y);
                invalidate();
                break;
            case 1:
                endStroke(x, y);
                invalidate();
                break;
            case 2:
                extendStroke(x, y);
                invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Touches are never consumed; strokes come only from keyframes.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    // / stroke effect
    // 切换新的笔刷效果
    public void setThumb(Bitmap[] thumbs) {
        // The next rebuilt paint shades with the first image of the new set, and a stroke in
        // progress switches to it.
        this.thumbs = thumbs;
        thumbIndex = 0;
        updatePaint();
    }

    public void setMode(final int mode) {
        // The paint is rebuilt only when the mode actually changes, so repeated calls keep the
        // current paint and width.
        if (this.mode != mode) {
            this.mode = mode;
            updatePaint();
        }
    }

    public void setLayerHidden(boolean hidden) {
        // Hiding skips the overlay and mask layer, so only the source shows; the mask contents are
        // kept for when it is shown again.
        layerHidden = hidden;
        invalidate();
    }

    private Bitmap getPaintBmp() {
        // A missing array, or an index past its end, yields null, so updatePaint leaves the brush
        // as plain white.
        if (thumbs == null) {
            return null;
        }
        if (thumbs.length <= thumbIndex) {
            return null;
        }

        return thumbs[thumbIndex]; // thumbIndex 目前默认赋值0，所以默认只取第一张bitmap
    }
}
