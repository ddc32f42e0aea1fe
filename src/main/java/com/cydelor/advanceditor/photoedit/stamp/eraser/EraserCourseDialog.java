/*
 * Plays a looping, hands-off tutorial that shows how to erase part of a sticker, driven by a fixed
 * list of dp coordinates. A single background scheduler ticks every 20 ms and posts the next list
 * index to a main-thread handler. The handler either records a new step, for entries with a
 * negative x, or moves the pointer image and switches views for the current step. During the erase
 * steps it builds down, move and up MotionEvents, feeds them to a StickEraserManager and shows the
 * composed bitmap after each one. play, pause and stop set a volatile mode that the scheduler
 * reads on every tick, and the scheduler runs from window attach until detach or stop.
 */
package com.cydelor.advanceditor.photoedit.stamp.eraser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.brush.StickEraserManager;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The dialog owns the tutorial views, the eraser engine, the frame list and the scheduler.
 * onCreate must run first, because the scheduler's runnable uses the handler it creates.
 */
public class EraserCourseDialog extends Dialog {
    /**
     * Step ids are negative so they cannot clash with frame coordinates, which are all zero or
     * positive dp values. handleStep treats any entry with x < 0 as a step marker and takes its x
     * as the step id.
     */
    private static int stepEnd = -100;
    private static int stepShowSticker = -1;
    private static int stepShowBorder = -2;
    private static int stepSelectErase = -3;
    private static int stepEraseRed = -4;
    private static int stepDrawMove = -5;
    private static int stepDrawUp = -6;
    private static int stepSave = -7;
    private Bitmap courseBitmap;
    /**
     * 0 plays, 1 pauses and 2 stops. It is volatile because play, pause and stop write it from the
     * caller's thread while the scheduler thread reads it on every tick.
     */
    private volatile int mode = 0;
    /**
     * Step of the latest marker entry. Every following coordinate entry is drawn by that step's
     * branch until the next marker. It starts at stepShowSticker, which matches the list's first
     * entry.
     */
    private int lastStep = stepShowSticker;
    // Animation frames: a point with a negative x marks the start of a new step
    private final List<Point> points = Arrays.asList(new Point(stepShowSticker, stepShowSticker),
            new Point(180, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387),
            new Point(189, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387),
            new Point(189, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387), new Point(189, 387),

            new Point(stepShowBorder, stepShowBorder),
            new Point(160, 208), new Point(160, 208), new Point(160, 208),
            new Point(160, 208), new Point(160, 208), new Point(160, 208),
            new Point(160, 208), new Point(160, 208), new Point(160, 208), new Point(160, 208),
            new Point(160, 206), new Point(160, 204), new Point(160, 202), new Point(160, 200), new Point(160, 198),
            new Point(160, 196), new Point(160, 194), new Point(160, 192), new Point(160, 190), new Point(160, 188),
            new Point(160, 186), new Point(160, 184), new Point(160, 182), new Point(160, 180), new Point(160, 178),
            new Point(160, 176), new Point(160, 174), new Point(160, 172), new Point(160, 170), new Point(160, 168),
            new Point(160, 166), new Point(160, 164), new Point(160, 162), new Point(160, 160), new Point(160, 158),
            new Point(160, 156), new Point(160, 154), new Point(160, 152), new Point(160, 150), new Point(160, 148),
            new Point(160, 146), new Point(160, 144), new Point(160, 142), new Point(160, 140), new Point(160, 138),
            new Point(160, 136), new Point(160, 134), new Point(160, 132), new Point(160, 130), new Point(160, 128),
            new Point(160, 126), new Point(160, 124), new Point(160, 122), new Point(160, 120), new Point(160, 118),
            new Point(160, 116), new Point(160, 114), new Point(160, 112), new Point(160, 110), new Point(160, 108),
            new Point(160, 106), new Point(160, 104), new Point(160, 102), new Point(160, 100), new Point(160, 98),
            new Point(160, 96), new Point(160, 94), new Point(160, 92), new Point(160, 90), new Point(160, 88),
            new Point(160, 86), new Point(160, 84), new Point(160, 82), new Point(160, 80), new Point(160, 78),
            new Point(160, 76),

            new Point(stepSelectErase, stepSelectErase),
            new Point(33, 195), new Point(33, 195), new Point(33, 195), new Point(33, 195),
            new Point(33, 195), new Point(33, 195), new Point(33, 195), new Point(33, 195),
            new Point(33, 195), new Point(33, 195), new Point(33, 195), new Point(33, 195), new Point(33, 195),
            new Point(33, 195), new Point(33, 195),

            new Point(stepEraseRed, stepEraseRed),
            new Point(84, 109), new Point(stepDrawMove, stepDrawMove),
            new Point(84, 109), new Point(84, 109), new Point(84, 109), new Point(92, 106), new Point(95, 105),
            new Point(97, 104), new Point(100, 102), new Point(103, 101),
            new Point(104, 100), new Point(106, 100), new Point(108, 99), new Point(109, 99), new Point(110, 98),
            new Point(111, 97), new Point(112, 97), new Point(113, 96),
            new Point(114, 95), new Point(115, 95), new Point(115, 94), new Point(115, 94), new Point(115, 94),
            new Point(112, 94), new Point(110, 96), new Point(107, 97),
            new Point(104, 98), new Point(101, 99), new Point(98, 100), new Point(94, 102), new Point(91, 103),
            new Point(90, 103), new Point(89, 104), new Point(88, 104),
            new Point(88, 104), new Point(87, 104), new Point(90, 103), new Point(91, 102), new Point(93, 101),
            new Point(96, 100), new Point(99, 99), new Point(107, 96),
            new Point(112, 94), new Point(113, 94), new Point(114, 93), new Point(116, 93), new Point(116, 93),
            new Point(116, 93), new Point(114, 94), new Point(111, 96),
            new Point(108, 97), new Point(104, 98), new Point(100, 100), new Point(96, 102), new Point(89, 105),
            new Point(86, 106), new Point(85, 107), new Point(83, 108),
            new Point(82, 108), new Point(81, 108), new Point(81, 108), new Point(84, 107), new Point(86, 105),
            new Point(90, 104), new Point(95, 102), new Point(100, 101),
            new Point(105, 99), new Point(109, 97), new Point(113, 96), new Point(117, 95), new Point(119, 95),
            new Point(121, 94), new Point(122, 94), new Point(123, 94),
            new Point(123, 94), new Point(121, 94), new Point(118, 94), new Point(113, 97), new Point(108, 99),
            new Point(102, 101), new Point(97, 102), new Point(92, 104),
            new Point(88, 105), new Point(84, 106), new Point(81, 108), new Point(79, 109), new Point(77, 109),
            new Point(76, 110), new Point(75, 110), new Point(75, 110),
            new Point(77, 108), new Point(80, 106), new Point(84, 104), new Point(90, 100), new Point(97, 96),
            new Point(104, 93), new Point(114, 88), new Point(122, 86),
            new Point(123, 85), new Point(125, 85), new Point(121, 85), new Point(118, 87), new Point(114, 88),
            new Point(110, 90), new Point(106, 92), new Point(101, 93),
            new Point(96, 96), new Point(92, 102), new Point(88, 102), new Point(85, 102), new Point(82, 102),
            new Point(80, 102), new Point(78, 102), new Point(78, 102),
            new Point(stepDrawUp, stepDrawUp), new Point(78, 102),

            new Point(stepEraseRed, stepEraseRed),
            new Point(213, 156), new Point(stepDrawMove, stepDrawMove),
            new Point(213, 156), new Point(215, 161), new Point(218, 166), new Point(220, 168), new Point(222, 171),
            new Point(224, 173), new Point(225, 175), new Point(227, 177),
            new Point(228, 179), new Point(229, 180), new Point(229, 181), new Point(230, 183), new Point(230, 183),
            new Point(231, 183), new Point(230, 183), new Point(228, 181),
            new Point(227, 179), new Point(225, 177), new Point(223, 175), new Point(220, 172), new Point(218, 170),
            new Point(215, 167), new Point(211, 162), new Point(208, 159),
            new Point(207, 158), new Point(205, 156), new Point(204, 155), new Point(203, 154), new Point(203, 154),
            new Point(203, 153), new Point(203, 153), new Point(203, 153), new Point(204, 155),
            new Point(205, 156), new Point(206, 157), new Point(207, 160), new Point(208, 161), new Point(209, 163),
            new Point(210, 164), new Point(212, 166), new Point(213, 169),
            new Point(215, 171), new Point(217, 174), new Point(219, 176), new Point(220, 178), new Point(221, 180), new Point(222, 181), new Point(223, 182), new Point(224, 183),
            new Point(224, 183), new Point(224, 184), new Point(225, 184), new Point(225, 182), new Point(222, 180), new Point(221, 178), new Point(219, 176), new Point(217, 174),
            new Point(215, 171), new Point(213, 168), new Point(211, 165), new Point(208, 162), new Point(206, 160), new Point(204, 158), new Point(201, 153), new Point(198, 150),
            new Point(197, 149), new Point(197, 148), new Point(197, 148), new Point(199, 149), new Point(200, 151), new Point(203, 153), new Point(205, 155), new Point(207, 157),
            new Point(209, 159), new Point(211, 161), new Point(212, 163), new Point(214, 165), new Point(217, 167), new Point(218, 169), new Point(220, 171), new Point(221, 173),
            new Point(222, 174), new Point(223, 176), new Point(224, 177), new Point(224, 178), new Point(225, 179), new Point(225, 179), new Point(226, 180), new Point(226, 180),
            new Point(227, 180), new Point(stepDrawUp, stepDrawUp), new Point(227, 180),

            new Point(stepSave, stepSave),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(265, 387),
            new Point(stepEnd, stepEnd),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0)
    );


    /**
     * Index of the next entry of points to post. Only the scheduler's runnable advances it, and it
     * wraps to 0 after the last entry so the tutorial loops. Nothing resets it on re-attach or
     * play, so playback resumes at the frame where it left off.
     */
    private int frameIndex = 0;
    private Context context;
    /**
     * Bridges scheduler ticks to the thread that ran onCreate, so view changes in handleStep
     * happen there.
     */
    private CourseHandler handler;

    /**
     * Uses the Holo dialog theme without an action bar. The context is kept for inflation,
     * decoding resources and dp conversion.
     */
    public EraserCourseDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.context = context;
    }

    private RelativeLayout stickerLayout;
    private RelativeLayout bottomLayout;
    private ImageView stickerImage;
    private ImageView imgBorderView;
    private ImageView redBorder;
    private View selectEraseView;
    private View saveView;
    private View stickView;
    private ImageView pointView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = ScreenSizeUtil.getScreenWidth();
        int height = ScreenSizeUtil.getScreenHeight();

        // The content view is sized to the full screen width and height, so the course layout
        // covers the screen over a transparent window background.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View view = LayoutInflater.from(context).inflate(R.layout.adedit_dialog_stamp_eraser_course, null);
        setContentView(view, params);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_anim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the content does not close the tutorial; only dismiss, back or the caller
        // does.
        setCanceledOnTouchOutside(false);
        // Clears the platform title divider if one is found. Any exception, such as a missing
        // divider view, is only printed, so the dialog still opens.
        try {
            int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decodes the course image and scales it to 220 by 176 dp in pixels without filtering.
        // This must happen before initEraser, which hands it to the engine. The save step also
        // reuses it to show the unerased image again.
        courseBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_stamp_eraser_course_img_3),
                (int) toPx(220), (int) toPx(176), false);

        initEraser();
        // Created here so that it exists before the scheduler's first tick, which comes 1 s after
        // attach.
        handler = new CourseHandler(this);

        // Runs after setContentView so that findViewById can resolve the inflated views.
        bindViews();
    }

    private void bindViews() {
        stickerLayout = findViewById(R.id.rl_sticker);
        stickerImage = findViewById(R.id.iv_sticker);
        imgBorderView = findViewById(R.id.iv_border_white);
        redBorder = findViewById(R.id.iv_border_red);
        stickView = findViewById(R.id.v_select_stick);
        selectEraseView = findViewById(R.id.v_select_erase);
        bottomLayout = findViewById(R.id.rl_bottom);
        saveView = findViewById(R.id.v_save);
        pointView = findViewById(R.id.iv_point);
    }

    private StickEraserManager eraserEngine;
    private List<Integer> stickerIds = new ArrayList<>();
    private List<Integer> eraseIds = new ArrayList<>();
    private Matrix matrix;

    /**
     * Called from onCreate and again on every frame of the stepShowSticker step. Each call
     * replaces eraserEngine and matrix with a fresh engine built from courseBitmap, so each pass
     * of the loop starts from an unerased image.
     */
    private void initEraser() {
        eraserEngine = new StickEraserManager(getContext());
        eraserEngine.setBrushScale(0.5f);
        eraserEngine.setBrushEnabled(true);
        eraserEngine.setEraseMode(1);
        matrix = new Matrix();
        // The matrix is a pure translation of 50 dp right and 5 dp down, converted to pixels, and
        // is passed with courseBitmap to init.
        matrix.postTranslate(toPx(50), toPx(5));
        eraserEngine.init(courseBitmap, matrix);
    }

    /**
     * Holds the dialog only weakly, so posted frame messages do not keep a closed dialog alive.
     * Messages that arrive after it has been collected are dropped.
     */
    private static class CourseHandler extends Handler {
        private WeakReference<EraserCourseDialog> weakReference;

        CourseHandler(EraserCourseDialog activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null && msg != null) {
                EraserCourseDialog activity = weakReference.get();
                activity.handleStep(msg);
            }
        }
    }

    /**
     * msg.what is an index into points. For example, index 0 is (-1, -1): lastStep becomes
     * stepShowSticker and nothing is drawn. Indexes 1 to 15 then place the pointer at (180, 387)
     * and then (189, 387) dp, which is 15 frames or 300 ms at the 20 ms tick.
     */
    private void handleStep(Message msg) {
        Point point = points.get(msg.what);
        // Marker entries only switch the step; their coordinates are never used as positions.
        if (point.x < 0) {
            lastStep = point.x;
            return;
        }
        LogUtil.logError("EraserCourseDialog", "handleMessage lifecircle " + mode);
        // Shows the pointer and the stick view and rebuilds the engine on every frame of this
        // step.
        if (lastStep == stepShowSticker) { //show
            pointView.setVisibility(View.VISIBLE);
            stickView.setVisibility(View.VISIBLE);
            initEraser();
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y));
        } else if (lastStep == stepShowBorder) { //show white border
            stickView.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.VISIBLE);
            imgBorderView.setVisibility(View.VISIBLE);
            redBorder.setVisibility(View.GONE);
            stickerLayout.setTranslationY((toPx(point.y + 80 - 208)));
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y));
        } else if (lastStep == stepSelectErase) { // select erase
            selectEraseView.setVisibility(View.VISIBLE);
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y - 10));
        } else if (lastStep == stepEraseRed && eraserEngine != null) { // erase down

            //show red border
            imgBorderView.setVisibility(View.GONE);
            redBorder.setVisibility(View.VISIBLE);
            selectEraseView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Each stroke has exactly one frame in this branch, because the list puts the
            // stepDrawMove marker right after the down point. The list has two strokes, starting
            // at (84, 109) and at (213, 156) dp.
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y - 12));
            long downTime = System.currentTimeMillis();
            // The event uses the unshifted point in pixels, while the pointer image is drawn 12 dp
            // higher.
            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                    MotionEvent.ACTION_DOWN, toPx(point.x), toPx(point.y), 0);
            // Each synthetic event is passed straight to the engine and then composed, so the
            // displayed bitmap reflects every frame. These branches are skipped when eraserEngine
            // is null, as it is after the animation has passed stepEnd or been
            // stopped.
            eraserEngine.onTouchEvent(downEvent);
            downEvent.recycle();
            eraserEngine.composeResult();
            stickerImage.setImageBitmap(eraserEngine.getOutBitmap());
        } else if (lastStep == stepDrawMove && eraserEngine != null) { // erase move
            imgBorderView.setVisibility(View.GONE);
            redBorder.setVisibility(View.VISIBLE);
            selectEraseView.setVisibility(View.GONE);
            // During moves the pointer image is drawn 24 dp above the point that is sent to the
            // engine.
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y - 24));
            // Move and up events are given a down time of 0 and the current time as the event
            // time.
            MotionEvent moveEvent = MotionEvent.obtain(0,
                    System.currentTimeMillis(),
                    MotionEvent.ACTION_MOVE, toPx(point.x), toPx(point.y), 0);
            eraserEngine.onTouchEvent(moveEvent);
            moveEvent.recycle();
            eraserEngine.composeResult();
            stickerImage.setImageBitmap(eraserEngine.getOutBitmap());
        } else if (lastStep == stepDrawUp && eraserEngine != null) { //erase up
            imgBorderView.setVisibility(View.GONE);
            redBorder.setVisibility(View.VISIBLE);
            selectEraseView.setVisibility(View.GONE);
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y - 12));
            // This branch gets the one entry after each stepDrawUp marker. The next marker either
            // starts the second stroke or goes on to stepSave.
            MotionEvent upEvent = MotionEvent.obtain(0,
                    System.currentTimeMillis(),
                    MotionEvent.ACTION_UP, toPx(point.x), toPx(point.y), 0);
            eraserEngine.onTouchEvent(upEvent);
            upEvent.recycle();
            eraserEngine.composeResult();
            stickerImage.setImageBitmap(eraserEngine.getOutBitmap());
        } else if (lastStep == stepSave) { //save
            redBorder.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
            pointView.setTranslationX(toPx(point.x));
            pointView.setTranslationY(toPx(point.y));
            // Puts the unerased courseBitmap back in place of the engine output, ready for the
            // next pass of the loop.
            stickerImage.setImageBitmap(courseBitmap);
        } else if (lastStep == stepEnd) { //end
            // Releases the engine once. The 21 (0, 0) entries after this marker repeat the branch
            // with a null engine, giving a 420 ms pause before the index wraps to 0 and the show
            // step rebuilds the engine.
            if (eraserEngine != null) {
                eraserEngine.reset();
                eraserEngine = null;
            }
            bottomLayout.setVisibility(View.GONE);
            pointView.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }
    }

    /**
     * Created on attach and dropped on detach or when mode 2 is seen, so at most one scheduler is
     * kept in this field.
     */
    private ScheduledExecutorService scheduler;

    @Override
    public void onAttachedToWindow() {
        LogUtil.logError("EraserCourseDialog", "onAttachedToWindow");
        super.onAttachedToWindow();

        // Shuts down any earlier scheduler first, so a second attach does not leave two schedulers
        // posting frames.
        stopScheduler();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes 1000 ms after attach, then one every 20 ms.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (mode == 0) {
                    // The wrap is checked before sending, so the posted index is always within
                    // points.
                    if (frameIndex > points.size() - 1) {
                        frameIndex = 0;
                    }
                    // Only the index is posted; the lookup and all view work happen in handleStep.
                    handler.sendEmptyMessage(frameIndex);
                    frameIndex++;
                } else if (mode == 1) {

                } else if (mode == 2) {
                    // The scheduler shuts itself down from its own thread. After this, play alone
                    // does not restart frames; only the next onAttachedToWindow creates a new
                    // scheduler.
                    stopScheduler();
                }
            }
        }, 1000, 20, TimeUnit.MILLISECONDS);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame ticks once the window is gone, so no further frames are posted for the
        // detached views.
        stopScheduler();
    }

    /**
     * shutdown keeps further periodic runs from starting. Clearing the field lets the next attach
     * create a new scheduler.
     */
    private void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        scheduler = null;
    }

    @Override
    public void dismiss() {
        // Sets mode 2 and releases the engine before the window closes. Either the next tick or
        // onDetachedFromWindow then shuts the scheduler down.
        stop();
        super.dismiss();
    }

    /**
     * Ticks resume at the held frameIndex, but only while the scheduler still exists.
     */
    public void play() {
        mode = 0;
    }

    /**
     * The scheduler keeps ticking but posts nothing, and frameIndex stays where it is.
     */
    public void pause() {
        mode = 1;
    }

    /**
     * This releases the eraser engine immediately. An erase frame still queued after this finds
     * eraserEngine null and skips the erase work.
     */
    public void stop() {
        // The next scheduler tick sees mode 2 and shuts the scheduler down.
        mode = 2;
        if (eraserEngine != null) {
            eraserEngine.reset();
            eraserEngine = null;
        }
    }

    /**
     * Every coordinate and offset in this class is in dp, so each is converted to pixels here
     * before it is used on views or events.
     */
    private float toPx(float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
