/*
 * Lets the user place two eye markers and a mouth marker on a photo by dragging, then returns a
 * FaceInfo in bitmap pixels. onCreate loads the bitmap and seeds a default face, and initViews
 * stacks the markers and a magnifier over the display view. Once the view has a size,
 * onWindowFocusChanged builds the fit-center matrix and places the markers. onTouch drags a marker
 * inside the shown image and feeds the magnifier, and submitResult reads the marker centers,
 * builds the face, maps it back to bitmap space and clamps it. Until the first touch or finish, a
 * guide animation cycles frames through messageHandler.
 */
package com.cydelor.advanceeditor.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.melnetor.util.Logger;
import com.cydelor.advanceditor.editbase.util.BitmapCache;
import com.cydelor.advanceeditor.BaseActivity;
import com.cydelor.advanceeditor.R;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.ui.MagnifierView;

/**
 * Description: 面部关键点手动获取页
 */
public class MKFacePointActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Holds only the default face, used once to place the markers.
     */
    private FaceInfo[] faceInfos = null;

    private ImageView displayView = null;

    private RelativeLayout displayLayout = null;

    /**
     * Maps bitmap pixels to display-view pixels. It stays null until the first layout with a size,
     * and that null check also keeps the setup to one run.
     */
    private Matrix imageMatrix = null;

    /**
     * The part of the view the fitted image covers, in view pixels; dragged markers are kept
     * inside it.
     */
    private RectF imageBounds = new RectF();

    private Uri imageUri;

    private Bitmap sourceBitmap;

    private ImageView eyeView1 = null;
    private ImageView eyeView2 = null;

    private ImageView mouthView = null;

    private Bitmap eyeBitmap = null;
    private Bitmap mouthBitmap = null;

    private ImageView guideView = null;

    /**
     * Index into guideResIds of the frame now shown.
     */
    private int guideFrameIndex = 0;

    private int[] guideResIds = {
            R.drawable.face_point_help01,
            R.drawable.face_point_help02,
            R.drawable.face_point_help03,
            R.drawable.face_point_help04,
            R.drawable.face_point_help05,
            R.drawable.face_point_help06,
            R.drawable.face_point_help07,
            R.drawable.face_point_help08,
    };

    /**
     * Read from the "mirror" extra; it only affects bitmaps loaded from a Uri.
     */
    private boolean mirrored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_point_manual);

        imageUri = getIntent().getData();
        mirrored = getIntent().getBooleanExtra("mirror", false);

        // The Uri wins over the cache. The cached bitmap is copied, so the recycle in onDestroy
        // frees only this copy.
        if (imageUri != null) {
            sourceBitmap = loadBitmap(imageUri);
        }
        else if (BitmapCache.getBitmap() != null && !BitmapCache.getBitmap().isRecycled()) {
            sourceBitmap = BitmapCache.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        }

        // With no bitmap there is nothing to edit, so the page closes before any view is set up.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        faceInfos = null;

        faceInfos = new FaceInfo[1];
        faceInfos[0] = FacePointUtils.createDefaultFace(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Each bitmap this page made is freed here; the null and recycled checks keep a second
        // pass harmless.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (eyeBitmap != null && !eyeBitmap.isRecycled()) {
            eyeBitmap.recycle();
            eyeBitmap = null;
        }

        if (mouthBitmap != null && !mouthBitmap.isRecycled()) {
            mouthBitmap.recycle();
            mouthBitmap = null;
        }

        super.onDestroy();
    }

    private Bitmap loadBitmap(Uri uri) {
        Bitmap result;

        // Asks the helper for the Uri's bitmap, passing 1080 and 1920 as its size arguments.
        result = BitmapUtils.loadUriBitmap(uri, getApplicationContext(), 1080, 1920);

        if (mirrored && result != null) {
            result = mirrorBitmap(result);
        }

        return result;
    }

    /**
     * Flips horizontally with a scale of -1 on x, then draws the flipped copy into a new ARGB_8888
     * bitmap of the same size. The input is recycled, so callers must use only the returned
     * bitmap.
     */
    Bitmap mirrorBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Matrix matrix = new Matrix();

        matrix.postScale(-1, 1);

        Bitmap resizeBm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        // 把翻转后的图片画到画布上
        Rect src = new Rect(0, 0, resizeBm.getWidth(), resizeBm.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(resizeBm, src, dst, null);

        resizeBm.recycle();
        bitmap.recycle();

        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can change many times; the layout work below must run only once.
        if (imageMatrix != null) {
            return;
        }

        // A zero width means layout has not happened yet, so the matrix would be wrong; a later
        // focus change retries.
        if (displayView.getWidth() == 0) {
            return;
        }

        imageMatrix = new Matrix();
        RectF imageRect = new RectF(0, 0, displayView.getWidth(), displayView.getHeight());
        RectF originRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // CENTER keeps the aspect ratio and centers the image. Example: a 1000x500 bitmap in a
        // 500x800 view scales by 0.5 to 500x250 and sits 275 pixels down, so imageBounds becomes
        // (0,275,500,525).
        imageMatrix.setRectToRect(originRect, imageRect, Matrix.ScaleToFit.CENTER);

        displayView.setImageMatrix(imageMatrix);
        imageMatrix.mapRect(imageBounds, originRect);

        // The markers need their own measured sizes to be centered, which they only have after
        // layout.
        positionFeatures(faceInfos[0]);
    }

    private void initViews() {
        findViewById(R.id.face_button_back).setOnClickListener(this);
        findViewById(R.id.face_button_done).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.face_button_back).setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            findViewById(R.id.face_button_done).setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        displayView = findViewById(R.id.face_display_view);
        displayView.setImageBitmap(sourceBitmap);
        displayView.setOnTouchListener(this);

        // The magnifier goes in at index 0 and is brought to the front after the markers are
        // added, so it draws above them.
        magnifier = new MagnifierView(getApplicationContext());
        magnifier.setDisplayView(displayView);

        guideView = findViewById(R.id.face_display_guide_view);
        guideView.setVisibility(View.VISIBLE);
        // Starts the guide loop; dispatchMessage reposts it every 300 ms.
        messageHandler.sendEmptyMessageDelayed(MSG_GUIDE, 300);

        displayLayout = findViewById(R.id.face_display_layout);

        displayLayout.addView(magnifier, 0);

        eyeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posting_eye);
        mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posting_mouth);

        eyeView1 = new ImageView(this);
        eyeView1.setImageBitmap(eyeBitmap);
        eyeView2 = new ImageView(this);
        eyeView2.setImageBitmap(eyeBitmap);
        mouthView = new ImageView(this);
        mouthView.setImageBitmap(mouthBitmap);

        // Each marker gets its own LayoutParams, because its margins are its position and must not
        // be shared.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        displayLayout.addView(eyeView1, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        displayLayout.addView(eyeView2, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        displayLayout.addView(mouthView, layoutParams);

        magnifier.bringToFront();
    }

    /**
     * Maps the face into view space, then sets each marker's top-left margin so the marker's
     * center lands on the feature rectangle's center.
     */
    private void positionFeatures(FaceInfo faceInfo) {
        faceInfo = toViewSpace(faceInfo);

        RelativeLayout.LayoutParams layoutParams;

        // eye view 1
        layoutParams = (RelativeLayout.LayoutParams) eyeView1.getLayoutParams();
        layoutParams.leftMargin = faceInfo.eye1.centerX() - eyeView1.getWidth() / 2;
        layoutParams.topMargin = faceInfo.eye1.centerY() - eyeView1.getHeight() / 2;

        // eye view 2
        layoutParams = (RelativeLayout.LayoutParams) eyeView2.getLayoutParams();
        layoutParams.leftMargin = faceInfo.eye2.centerX() - eyeView2.getWidth() / 2;
        layoutParams.topMargin = faceInfo.eye2.centerY() - eyeView2.getHeight() / 2;

        // mouth view
        layoutParams = (RelativeLayout.LayoutParams) mouthView.getLayoutParams();
        layoutParams.leftMargin = faceInfo.mouth.centerX() - mouthView.getWidth() / 2;
        layoutParams.topMargin = faceInfo.mouth.centerY() - mouthView.getHeight() / 2;

        displayLayout.requestLayout();
    }

    /**
     * Maps each of the four rectangles through imageMatrix into view pixels; the input is left
     * unchanged.
     */
    private FaceInfo toViewSpace(FaceInfo faceInfo) {
        FaceInfo result = new FaceInfo();

        RectF srcRect = new RectF(faceInfo.face);
        RectF dstRect = new RectF();

        imageMatrix.mapRect(dstRect, srcRect);
        result.face = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.eye1);
        imageMatrix.mapRect(dstRect, srcRect);
        result.eye1 = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.eye2);
        imageMatrix.mapRect(dstRect, srcRect);
        result.eye2 = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.mouth);
        imageMatrix.mapRect(dstRect, srcRect);
        result.mouth = FileUtils.toRect(dstRect);

        return result;
    }

    /**
     * Does the reverse of toViewSpace through the inverted imageMatrix, giving bitmap pixels.
     */
    private FaceInfo toImageSpace(FaceInfo faceInfo) {
        final Matrix toImageMax = new Matrix();

        imageMatrix.invert(toImageMax);

        FaceInfo result = new FaceInfo();

        RectF srcRect = new RectF(faceInfo.face);
        RectF dstRect = new RectF();

        toImageMax.mapRect(dstRect, srcRect);
        result.face = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.eye1);
        toImageMax.mapRect(dstRect, srcRect);
        result.eye1 = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.eye2);
        toImageMax.mapRect(dstRect, srcRect);
        result.eye2 = FileUtils.toRect(dstRect);

        srcRect.set(faceInfo.mouth);
        toImageMax.mapRect(dstRect, srcRect);
        result.mouth = FileUtils.toRect(dstRect);

        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.face_button_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.face_button_done) {
            submitResult();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The first touch dismisses the guide and stops its frame loop.
                if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                    guideView.setVisibility(View.GONE);
                    messageHandler.removeMessages(MSG_GUIDE);
                }

                downX = event.getX();
                downY = event.getY();

                // Hit tests run in the order eye1, eye2, mouth, so where markers overlap the first
                // match is dragged. The magnifier shows the matching marker image.
                if (isPointInView(downX, downY, eyeView1)) {
                    draggedView = eyeView1;
                    draggedParams = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
                    magnifier.setCircleResource(eyeBitmap);
                } else if (isPointInView(downX, downY, eyeView2)) {
                    draggedView = eyeView2;
                    draggedParams = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
                    magnifier.setCircleResource(eyeBitmap);
                } else if (isPointInView(downX, downY, mouthView)) {
                    draggedView = mouthView;
                    draggedParams = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
                    magnifier.setCircleResource(mouthBitmap);
                } else {
                    // A touch off every marker returns false to decline the gesture, and the
                    // magnifier gets no event for it.
                    return false;
                }

                // Drags are measured from these start margins plus the finger's offset, so the
                // marker moves with the finger and does not jump to it.
                startLeftMargin = draggedParams.leftMargin;
                startTopMargin = draggedParams.topMargin;

                displayLayout.requestLayout();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move with no marker picked up is ignored.
                if (draggedParams == null) {
                    return false;
                }

                draggedParams.leftMargin = startLeftMargin + (int) (event.getX() - downX);
                draggedParams.topMargin = startTopMargin + (int) (event.getY() - downY);

                clampDraggedView();

                displayLayout.requestLayout();

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (draggedParams == null) {
                    return false;
                }

                // Ending the drag clears this state, so the final event reaches the magnifier at
                // the finger's own location.
                draggedParams = null;
                draggedView = null;

                break;
            }
        }

        // During a drag the event is moved to the marker's center, so the magnifier follows the
        // marker and not the finger.
        if (draggedParams != null) {
            event.setLocation(draggedParams.leftMargin + draggedView.getWidth() / 2.0f, draggedParams.topMargin + draggedView.getHeight() / 2.0f);
        }

        return magnifier.handleTouchEvent(event);
    }

    /**
     * Set only while a marker is being dragged; null at all other times.
     */
    private RelativeLayout.LayoutParams draggedParams = null;

    private View draggedView = null;

    private int startLeftMargin;

    private int startTopMargin;

    private float downX;

    private float downY;

    private MagnifierView magnifier;

    /**
     * Keeps the whole marker inside imageBounds. Example: bounds 0 to 500 wide and a 60-pixel
     * marker limit leftMargin to 0..440. If the marker is larger than the image area, the upper
     * limit is applied last and wins.
     */
    private void clampDraggedView() {
        RelativeLayout.LayoutParams layoutParams = draggedParams;

        // left side
        layoutParams.leftMargin = Math.max(layoutParams.leftMargin, (int) imageBounds.left);

        // right side
        layoutParams.leftMargin = Math.min(layoutParams.leftMargin, (int) imageBounds.right - draggedView.getWidth());

        // top side
        layoutParams.topMargin = Math.max(layoutParams.topMargin, (int) imageBounds.top);

        // bottom side
        layoutParams.topMargin = Math.min(layoutParams.topMargin, (int) imageBounds.bottom - draggedView.getHeight());
    }

    /**
     * Treats the margins as the view's position, which holds because the markers are placed only
     * by margins. Points on the edge count as outside.
     */
    private boolean isPointInView(float x, float y, View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        return (x > layoutParams.leftMargin
                && y > layoutParams.topMargin
                && x < layoutParams.leftMargin + view.getWidth()
                && y < layoutParams.topMargin + view.getHeight());
    }

    /**
     * Marker centers are read in view pixels, and the face is built in view space and then mapped
     * back. The clamp then keeps every rectangle inside the bitmap.
     */
    private void submitResult() {
        RelativeLayout.LayoutParams layoutParams;

        // eye 1
        layoutParams = (RelativeLayout.LayoutParams) eyeView1.getLayoutParams();
        int eyeX1 = layoutParams.leftMargin + eyeView1.getWidth() / 2;
        int eyeY1 = layoutParams.topMargin + eyeView1.getHeight() / 2;

        // eye 2
        layoutParams = (RelativeLayout.LayoutParams) eyeView2.getLayoutParams();
        int eyeX2 = layoutParams.leftMargin + eyeView2.getWidth() / 2;
        int eyeY2 = layoutParams.topMargin + eyeView2.getHeight() / 2;

        // mouth
        layoutParams = (RelativeLayout.LayoutParams) mouthView.getLayoutParams();
        int mouthX = layoutParams.leftMargin + mouthView.getWidth() / 2;
        int mouthY = layoutParams.topMargin + mouthView.getHeight() / 2;

        // build face info
        FaceInfo faceInfo = FacePointUtils.createFaceFromPoints(eyeX1, eyeY1, eyeX2, eyeY2, mouthX, mouthY);
        faceInfo = toImageSpace(faceInfo);
        FacePointUtils.clampToBounds(sourceBitmap.getWidth(), sourceBitmap.getHeight(), faceInfo);
        FaceInfo[] faceInfos = new FaceInfo[1];
        faceInfos[0] = faceInfo;

        Logger.log("FacePointActivity", "Done Face:" + faceInfos[0].face + " eye1:" + faceInfos[0].eye1 + " eye2:" + faceInfos[0].eye2 + " mouth:" + faceInfos[0].mouth);

        Intent intent = new Intent();
        // "target_mode" is passed back unchanged from the incoming intent, or 0 if it was absent.
        intent.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
        intent.putExtra("face_info", faceInfos[0]);

        setResult(RESULT_OK, intent);

        finish();
    }

    private static final int MSG_GUIDE = 1;

    @Override
    protected void dispatchMessage(Message msg) {
        // Each tick moves to the next frame and wraps after the eighth, then schedules the next
        // tick. The loop runs until its messages are removed; frame 0 shows again only after a
        // wrap.
        switch (msg.what) {
            case MSG_GUIDE: {
                guideFrameIndex++;

                if (guideFrameIndex == guideResIds.length) {
                    guideFrameIndex = 0;
                }

                guideView.setImageResource(guideResIds[guideFrameIndex]);

                messageHandler.sendEmptyMessageDelayed(MSG_GUIDE, 300);

                break;
            }
        }
    }

    @Override
    public void finish() {
        // Drops pending guide ticks, so the loop does not keep reposting after the page closes.
        messageHandler.removeMessages(MSG_GUIDE);

        super.finish();
    }
}
