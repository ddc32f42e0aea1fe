/*
 * Renders a fixed-size image stack: a source bitmap, an overlay shown only where a mask bitmap is
 * opaque, and cursor sprites on top. setBitmap sizes the view once from the source's aspect ratio
 * and allocates the mask. setMode and setThumb rebuild brushPaint, which either clears (mode 0) or
 * paints with a tiled thumb shader. onDraw composites in nested layers under the transform matrix,
 * then draws the cursor and optional anchor sprites in screen space by mapping their points
 * through the same matrix. Static Keyframe arrays hold timed point sequences.
 */
package com.melnetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseView extends View {
    private final float baseWidth = 4.0F;
    private Canvas maskCanvas;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    private Bitmap maskBitmap;
    private Bitmap cursorBitmap;
    /**
     * Brush textures; only the entry at thumbIndex is used, and setThumb resets that index to 0.
     */
    private Bitmap[] thumbs;
    private float defaultStrokeWidth;
    private Paint brushPaint;
    private Paint bitmapPaint;
    /**
     * Cursor position in untransformed view coordinates; it stays at -1,-1 until changed, which
     * centres the cursor sprite on a point just off the top-left corner.
     */
    private float touchX;
    private float touchY;

    private int viewWidth;
    private int viewHeight;

    private List<Object> pointsFirst;
    private List<Object> pointsSecond;
    private final int invalidId;

    /**
     * -1 means no mode chosen yet; 0 selects the erasing brush in updatePaint, and any other value
     * selects the textured brush.
     */
    private int mode;
    private boolean sized;
    /**
     * Set once the first non-null source has fixed the view size; later setBitmap calls keep the
     * size, destRect and mask.
     */
    private int thumbIndex;
    private Rect destRect;
    /**
     * When true, onDraw skips the overlay-and-mask layer entirely and shows only the source.
     */
    private boolean maskDisabled;
    /**
     * Applied to all layer drawing in onDraw and used to map cursor and anchor points; it starts
     * as identity from initView.
     */
    private Matrix transform;
    /**
     * Anchor positions in untransformed view coordinates, filled by setBitmap; when showAnchors is
     * set, a cursor sprite is drawn at each.
     */
    private float[] anchorPoint;
    private float[] anchorPointB;
    boolean showAnchors;
    public CourseView(Context context) {
        super(context);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        touchX = -1;
        touchY = -1;
        pointsFirst = new ArrayList<Object>();
        pointsSecond = new ArrayList<Object>();
        invalidId = -1;
        // mode must be -1 before initView runs, because updatePaint there would otherwise see the
        // default 0 and build an erasing brush.
        mode = -1;
        sized = false;
        thumbIndex = 0;
        destRect = null;
        maskDisabled = false;
        transform = null;
        anchorPoint = null;
        anchorPointB = null;
        showAnchors = false;
        initView();
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        touchX = -1;
        touchY = -1;
        pointsFirst = new ArrayList<Object>();
        pointsSecond = new ArrayList<Object>();
        invalidId = -1;
        mode = -1;
        sized = false;
        thumbIndex = 0;
        destRect = null;
        maskDisabled = false;
        transform = null;
        anchorPoint = null;
        anchorPointB = null;
        showAnchors = false;
        initView();
    }

    private void initView() {
        transform = new Matrix();
        Context c = getContext();
        // Software layer, so the PorterDuff layer compositing in onDraw is done on a software
        // canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, brushPaint);
        // 18 dp in pixels; used as the stroke width only for the first brush, since updatePaint
        // keeps any existing brush's width.
        defaultStrokeWidth = DensityUtil.dipToPx(c, 18.0F);
        updatePaint();
        // Hidden at first; the runnable posted on this thread's looper asks for a new layout and
        // shows the view about 100 ms later.
        setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                requestLayout();
                setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    public void setBitmap(Bitmap sourceBitmap, Bitmap overlayBitmap, Bitmap cursorBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.overlayBitmap = overlayBitmap;
        this.cursorBitmap = cursorBitmap;
        // Sizing runs only once, and only for a non-null source; a null source on the first call
        // just stores the bitmaps.
        if (!sized && sourceBitmap != null) {
            sized = true;
            // Width is fixed at 320 dp and height follows the source aspect ratio with integer
            // division. At density 3 the width is 960 px, and a 1200x900 source gives 960*900/1200
            // = 720.
            viewWidth = DensityUtil.dipToPx(getContext(), 320.0F);
            viewHeight = viewWidth * this.sourceBitmap.getHeight() / this.sourceBitmap.getWidth();
            // Anchors use integer arithmetic before widening to float: for 960x720 they are (320,
            // 480) and (640, 240).
            anchorPoint = new float[] { viewWidth / 3, viewHeight * 2 / 3 };
            anchorPointB = new float[] { viewWidth * 2 / 3, viewHeight / 3 };

            // Writes the size into the existing layout params, so the view must already have them,
            // as it does once added to a parent.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = viewWidth;
            params.height = viewHeight;
            requestLayout();
            destRect = new Rect(0, 0, viewWidth, viewHeight);
            // The mask starts fully transparent, so until something draws into maskCanvas the
            // DST_IN step hides the whole overlay.
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer offscreen layer bounds the composite to the view size; everything up to
        // restoreToCount is drawn through transform.
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

        canvas.concat(transform);

        if (sourceBitmap != null) {
            // Clears any transfer mode so the source is drawn normally, whatever the paint held
            // before.
            bitmapPaint.setXfermode(null);
            canvas.drawBitmap(sourceBitmap, null, destRect, bitmapPaint);
        }

        if (!maskDisabled) {
            // The inner layer isolates the overlay, so DST_IN trims only the overlay and not the
            // source below it.
            int maskLayerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            if (overlayBitmap != null)
                canvas.drawBitmap(overlayBitmap, null, destRect, bitmapPaint);

            // DST_IN keeps overlay pixels only where the mask is opaque, scaled by mask alpha.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            if (maskBitmap != null) {
                // The mask is drawn unscaled at the origin; it lines up with destRect because both
                // are viewWidth by viewHeight.
                canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            }

            // Reset before restoring so later draws with bitmapPaint are unaffected by DST_IN.
            bitmapPaint.setXfermode(null);
            // Restoring composites the masked overlay over the source.
            canvas.restoreToCount(maskLayerId);
        }
        canvas.restoreToCount(saveCount);

        // Drawn after the layers on the untransformed canvas, so the touch point is mapped through
        // transform by hand and the sprite is centred on it. Without a cursor bitmap, a brushPaint
        // dot is drawn at the raw, unmapped point instead.
        if (cursorBitmap != null) {
            float[] pts = new float[] { touchX, touchY };
            transform.mapPoints(pts);
            canvas.drawBitmap(cursorBitmap, pts[0] - cursorBitmap.getWidth() / 2,
                    pts[1] - cursorBitmap.getHeight() / 2, null);
        } else
            canvas.drawPoint(touchX, touchY, brushPaint);
        // Anchor sprites need both showAnchors and a cursor bitmap. Each is offset 10 px
        // diagonally: A toward the lower left and B toward the upper right.
        if (showAnchors && cursorBitmap != null) {
            float[] pts = new float[2];
            if (anchorPoint != null) {
                pts[0] = anchorPoint[0];
                pts[1] = anchorPoint[1];
                transform.mapPoints(pts);
                canvas.drawBitmap(cursorBitmap, pts[0] - cursorBitmap.getWidth() / 2 - 10,
                        pts[1] - cursorBitmap.getHeight() / 2 + 10, null);
            }

            if (anchorPointB != null) {
                pts[0] = anchorPointB[0];
                pts[1] = anchorPointB[1];
                transform.mapPoints(pts);
                canvas.drawBitmap(cursorBitmap, pts[0] - cursorBitmap.getWidth() / 2 + 10,
                        pts[1] - cursorBitmap.getHeight() / 2 - 10, null);
            }
        }
    }

    private void updatePaint() {
        // Keeps the current brush's width across rebuilds; the 18 dp default applies only to the
        // first call.
        float strokeWidth = defaultStrokeWidth;
        if (brushPaint != null) {
            strokeWidth = brushPaint.getStrokeWidth();
        }
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setColor(0xFFFFFFFF);
        // mode 0 erases; any other mode paints with the current thumb as a tiled shader
        if (mode == 0) {
            // Zero alpha plus CLEAR makes strokes erase whatever they cover to transparent.
            brushPaint.setAlpha(0);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // Without a thumb bitmap the brush stays plain opaque white.
            Bitmap bmp = getPaintBmp();
            if (bmp != null) {

                // REPEAT in both directions tiles the thumb across the stroke.
                BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                brushPaint.setShader(shader);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Declines every touch, so this view receives no later events of a gesture and touches are
        // left to the parent.
        return false;
    }

    public void setPaintWidth(float width) {
        // Rebuilds first so the new paint picks up the current mode and thumb, then sets the
        // width, which later rebuilds carry over.
        updatePaint();
        brushPaint.setStrokeWidth(width);
    }

    public float getPaintWidth() {
        return brushPaint.getStrokeWidth();
    }

    public void setThumb(Bitmap[] thumb) {
        thumbs = thumb;
        // The index returns to 0 so the first bitmap of the new array is used; a null or empty
        // array leaves the brush without a shader.
        thumbIndex = 0;
        updatePaint();
    }

    public void setMode(int mode) {
        // Rebuilds only on change, so setting the same mode again keeps the current brush object.
        if (this.mode != mode) {
            this.mode = mode;
            updatePaint();
        }
    }

    private Bitmap getPaintBmp() {
        Bitmap bmp = null;
        // Null when there are no thumbs or thumbIndex is past the end; for example, two thumbs
        // with index 0 give thumbs[0].
        if (thumbs == null || thumbs.length <= thumbIndex)
            return bmp;
        return thumbs[thumbIndex];
    }

    private long lastTime = 0;

    /**
     * One timed point: a type code, x and y, and a time offset; only time is public.
     */
    public static class Keyframe {
        int type;
        float x;
        float y;
        public long time;

        public Keyframe(int type, float x, float y, long time) {
            super();
            this.type = type;
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Each table starts with a type 0 entry at time 0, ends with a type 1 entry, and uses type 2
     * in between, with non-decreasing times.
     */
    public static Keyframe[] keyframesA = { new Keyframe(0, 438f, 1130f, 0), new Keyframe(2, 438f, 1130f, 97),
            new Keyframe(2, 474.92044f, 1119f, 188), new Keyframe(2, 510.97113f, 1117f, 284),
            new Keyframe(2, 536.34174f, 1122f, 367), new Keyframe(2, 566.0915f, 1134.061f, 447),
            new Keyframe(2, 595.8261f, 1150.4131f, 538), new Keyframe(2, 613.7239f, 1159f, 616),
            new Keyframe(2, 628.2559f, 1166f, 710), new Keyframe(2, 644.2663f, 1172.6332f, 787),
            new Keyframe(2, 659.8314f, 1176.9156f, 863), new Keyframe(2, 676.25964f, 1180f, 939),
            new Keyframe(2, 691.2434f, 1185f, 1015), new Keyframe(2, 706.8355f, 1187f, 1096),
            new Keyframe(2, 726.5516f, 1189f, 1173), new Keyframe(2, 740.6463f, 1190f, 1247),
            new Keyframe(2, 760.9924f, 1190f, 1344), new Keyframe(2, 775.44305f, 1190f, 1442),
            new Keyframe(2, 784.82666f, 1190f, 1519), new Keyframe(2, 792.08905f, 1186.9109f, 1594),
            new Keyframe(2, 805.4624f, 1184.5376f, 1670), new Keyframe(2, 815.4625f, 1182.2687f, 1744),
            new Keyframe(2, 827.07117f, 1179f, 1819), new Keyframe(2, 835.88556f, 1174.5573f, 1895),
            new Keyframe(2, 845f, 1175f, 1969), new Keyframe(1, 845f, 1175f, 1969) };

    /**
     * Same structure as keyframesA: a type 0 start, type 2 steps and a type 1 end.
     */
    public static Keyframe[] keyframesB = { new Keyframe(0, 818f, 842f, 0), new Keyframe(2, 818f, 842f, 98),
            new Keyframe(2, 844.4034f, 824.29834f, 382), new Keyframe(2, 857.28644f, 820f, 457),
            new Keyframe(2, 869.4596f, 816.5404f, 514), new Keyframe(2, 885.77875f, 813f, 569),
            new Keyframe(2, 896.20557f, 811f, 623), new Keyframe(2, 907.567f, 809f, 678),
            new Keyframe(2, 922.56775f, 808f, 733), new Keyframe(2, 934.1157f, 808f, 789),
            new Keyframe(2, 946.46606f, 811f, 845), new Keyframe(2, 964.20245f, 814f, 900),
            new Keyframe(2, 977.0147f, 818f, 954), new Keyframe(2, 986.69543f, 821f, 1010),
            new Keyframe(2, 996.78503f, 825f, 1065), new Keyframe(2, 1007.3342f, 828f, 1119),
            new Keyframe(2, 1017f, 832f, 1174), new Keyframe(1, 1017f, 832f, 1175) };
    /**
     * Same structure as keyframesA, with a longer run of type 2 steps.
     */
    public static Keyframe[] keyframesC = { new Keyframe(0, 456f, 883f, 0), new Keyframe(2, 484.9244f, 875f, 115),
            new Keyframe(2, 514.72473f, 872f, 170), new Keyframe(2, 568.5193f, 867f, 245),
            new Keyframe(2, 632.9955f, 870.1106f, 315), new Keyframe(2, 727.9967f, 875f, 387),
            new Keyframe(2, 773.45f, 877f, 441), new Keyframe(2, 814.0317f, 882.0106f, 496),
            new Keyframe(2, 875.4202f, 895.4033f, 572), new Keyframe(2, 908.3509f, 906.1754f, 632),
            new Keyframe(2, 947.4087f, 924.7634f, 690), new Keyframe(2, 973.7159f, 935.3579f, 748),
            new Keyframe(2, 1007.39984f, 952.9332f, 806), new Keyframe(2, 1030.5317f, 968.53174f, 869),
            new Keyframe(2, 1042f, 977.051f, 947), new Keyframe(2, 1045f, 981.6885f, 1003),
            new Keyframe(2, 1045f, 984.3202f, 1058), new Keyframe(2, 1045f, 986.9414f, 1113),
            new Keyframe(2, 1045f, 989f, 1169), new Keyframe(2, 1037.5889f, 990f, 1226),
            new Keyframe(2, 1028.8395f, 991f, 1282), new Keyframe(2, 1008.5389f, 987.13477f, 1338),
            new Keyframe(2, 986.33887f, 983f, 1394), new Keyframe(2, 962.6332f, 979f, 1451),
            new Keyframe(2, 934.4031f, 974f, 1507), new Keyframe(2, 911.167f, 969f, 1564),
            new Keyframe(2, 880.0611f, 962f, 1620), new Keyframe(2, 850.7616f, 957.55237f, 1677),
            new Keyframe(2, 817.6064f, 952.3213f, 1733), new Keyframe(2, 770.82446f, 941.9415f, 1792),
            new Keyframe(2, 737.863f, 934.7726f, 1850), new Keyframe(2, 687.97894f, 926f, 1924),
            new Keyframe(2, 656.1037f, 924f, 1982), new Keyframe(2, 612.7953f, 922f, 2037),
            new Keyframe(2, 573.6389f, 925f, 2093), new Keyframe(2, 533.8952f, 927.5864f, 2148),
            new Keyframe(2, 496.58508f, 933.88293f, 2203), new Keyframe(2, 464.5434f, 940.1522f, 2260),
            new Keyframe(2, 448.29788f, 947.3511f, 2316), new Keyframe(2, 431.7388f, 960.2612f, 2371),
            new Keyframe(2, 423.07294f, 973.8541f, 2427), new Keyframe(2, 418f, 990.12476f, 2483),
            new Keyframe(2, 415.60565f, 999f, 2539), new Keyframe(2, 415f, 1000.5f, 2594),
            new Keyframe(2, 415f, 996.89124f, 2672), new Keyframe(2, 430.3952f, 987.5349f, 2756),
            new Keyframe(2, 461.58817f, 974.27454f, 2841), new Keyframe(2, 484.1451f, 967.95166f, 2899),
            new Keyframe(2, 506.94193f, 963.7645f, 2954), new Keyframe(2, 550.8229f, 957.4354f, 3010),
            new Keyframe(2, 588.7824f, 951.2029f, 3066), new Keyframe(2, 636.91473f, 945f, 3122),
            new Keyframe(2, 700.88464f, 947.2693f, 3178), new Keyframe(2, 743.9373f, 956.125f, 3233),
            new Keyframe(2, 778.81647f, 964.7633f, 3289), new Keyframe(2, 821.20154f, 981.0403f, 3345),
            new Keyframe(2, 847.0254f, 993.6836f, 3400), new Keyframe(2, 868.60626f, 1007.6063f, 3454),
            new Keyframe(2, 893.4384f, 1024.6256f, 3508), new Keyframe(2, 910.2207f, 1038.2207f, 3562),
            new Keyframe(2, 923.58905f, 1050.589f, 3616), new Keyframe(2, 937.45056f, 1061.967f, 3670),
            new Keyframe(2, 953.8655f, 1076.731f, 3725), new Keyframe(2, 961.0623f, 1083.0623f, 3780),
            new Keyframe(2, 966.1251f, 1088f, 3837), new Keyframe(2, 968f, 1088f, 3890),
            new Keyframe(1, 968f, 1088f, 3891) };

    /**
     * Same structure as keyframesA; here the first type 2 step comes at time 408.
     */
    public static Keyframe[] keyframesD = { new Keyframe(0, 458f, 1022f, 0), new Keyframe(2, 462f, 1046.203f, 408),
            new Keyframe(2, 469f, 1059.4956f, 503), new Keyframe(2, 473.81793f, 1074.818f, 579),
            new Keyframe(2, 477f, 1087.1744f, 653), new Keyframe(2, 484.5439f, 1105.0879f, 727),
            new Keyframe(2, 491f, 1118.83f, 799), new Keyframe(2, 500.2662f, 1138.2662f, 904),
            new Keyframe(2, 505.60693f, 1150.6069f, 977), new Keyframe(2, 508.94516f, 1159.9452f, 1049),
            new Keyframe(2, 514f, 1174.4071f, 1121), new Keyframe(2, 517f, 1190.1033f, 1203),
            new Keyframe(2, 512.96466f, 1202.0354f, 1298), new Keyframe(2, 506.70044f, 1203f, 1371),
            new Keyframe(2, 490.33755f, 1195.3375f, 1452), new Keyframe(2, 471.95752f, 1177.915f, 1546),
            new Keyframe(2, 460.57538f, 1156.7262f, 1628), new Keyframe(2, 453f, 1130.6414f, 1723),
            new Keyframe(2, 440f, 1091.3693f, 1796), new Keyframe(2, 436.51044f, 1068.5314f, 1870),
            new Keyframe(2, 430.17447f, 1037.6979f, 1945), new Keyframe(2, 429f, 1025f, 2017),
            new Keyframe(1, 429f, 1025f, 2018) };
}
