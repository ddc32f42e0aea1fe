/*
 * Plays a short scripted touch demonstration of a manual beauty tool on a GL texture view showing
 * a bundled sample picture. onCreate builds the tool tabs for the mode passed in the intent and
 * sets up the renderer, then either waits for the play button or starts playback after 1300 ms
 * when the autoplay extra is set. A worker thread posts one MSG_DO_PLAY per recorded TouchStep
 * every 35 ms, and the handler turns each step into a MotionEvent, moves a white dot along it and
 * feeds it to the texture view. After the up step the handler shows the before/after comparison
 * for one second, then finishes (autoplay) or resets for another play.
 */
package com.cydelor.beautyedit.manual.course;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.beautyedit.R;
import com.cydelor.facetune.gles.BaseGLTextureView;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class CourseReshapeActivity extends Activity {

    /**
     * One recorded touch sample: an action and an x, y pair that obtainEvent scales by screen
     * width over 1440.
     */
    public class TouchStep {
        long time;
        int action;
        float[] points;

        public TouchStep(long time, int action, float... points) {
            this.time = time;
            this.action = action;
            this.points = points;
        }

        /**
         * Scales the stored point by screenWidth / 1440 and then subtracts the offset; on a
         * 1080-wide screen x 1109 becomes 831.75 before offsetX is removed. Every event gets
         * eventTime as both its down time and event time, with meta state 0.
         */
        public MotionEvent obtainEvent(float offsetX, float offsetY) {
            return MotionEvent.obtain(eventTime, eventTime, action,
                    points[0] * ScreenSizeUtil.getScreenWidth() / 1440f - offsetX,
                    points[1] * ScreenSizeUtil.getScreenWidth() / 1440f - offsetY,
                    0);
        }
    }

    /**
     * Shared down time and event time for every replayed MotionEvent.
     */
    private final long eventTime = 2018;
    private GLTextureViewImpl textureView = null;
    private EffectRender effectRender = null;
    protected ImageView compareView = null;
    protected ImageView compareDot = null;
    protected ImageView playButton = null;
    protected ImageView whiteDot = null;
    protected LinearLayout itemLayout = null;
    /**
     * Default tab set used when the intent has no mode extra; addModeItems picks its tabs by this
     * value.
     */
    protected int mode = 25;
    private boolean autoPlay = false;
    private View mainLayout = null;

    /**
     * Posted from onCreate for autoplay and removed in startAutoPlay and onPause, so a manual play
     * or a pause cancels the pending start.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            startAutoPlay();
        }
    };

    /**
     * Counts comparison cycles since the last reset; MSG_END_APEAR ends playback when the count is
     * odd.
     */
    private int playCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adedit_dialog_manual_reshape_course);
        // Tapping outside the main layout closes the activity.
        findViewById(R.id.root_view).setOnClickListener(CourseReshapeActivity.this::onCloseClick);
        mainLayout = findViewById(R.id.rl_mainlayout);
        mainLayout.setOnTouchListener(CourseReshapeActivity::consumeTouch);
        autoPlay = getIntent().getBooleanExtra("autoplay", false);
        mode = getIntent().getIntExtra("mode", mode);

        whiteDot = findViewById(R.id.iv_whitedot_move);
        this.textureView = findViewById(R.id.texture_view);
        // The width and height of this decoded sample picture size both the renderer and the
        // view's picture.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adedit_ic_course_beforebeauty);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        effectRender = new EffectRender(w, h, bitmap, this);
        textureView.setIsCanTouch(true);
        textureView.setMoveFlag(true);
        textureView.setRenderer(effectRender);
        textureView.setPicSize(w, h);
        textureView.setHandler(handler);
        // Replayed events reach the view by calling its onTouch directly in MSG_DO_PLAY rather
        // than through normal touch dispatch.
        textureView.setEnabled(false);

        itemLayout = findViewById(R.id.ll_courser_manualitem_layout);

        compareView = findViewById(R.id.iv_course_compare);

        compareDot = findViewById(R.id.iv_course_compare_whitedot);
        compareDot.setVisibility(View.GONE);

        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoPlay();
            }
        });

        addModeItems();
        // Highlights the reshape tab; for modes without that tab no child matches, so every tab is
        // left unselected.
        selectMode(R.id.editor_beauty_manual_reshape);

        // On the GL thread the renderer scale is set to the inverse of the view's current scale,
        // e.g. a view scale of 2 gives 0.5; move mode is turned off right after queueing.
        if (null != textureView) {
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    float scale;
                    if (effectRender != null) {
                        scale = 1.0f / textureView.getScale();
                        effectRender.setScale(scale, 0, 0);
                    }
                }
            });
            textureView.setMoveFlag(false);
        }

        if (autoPlay)
            handler.postDelayed(autoPlayRunnable, 1300);
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Sets selected on each child whose id equals viewId and clears it on all others; when nothing
     * matches, every tab ends up unselected.
     */
    protected void selectMode(final int viewId) {
        int count = itemLayout.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            view = itemLayout.getChildAt(i);
            if (view.getId() == viewId) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * A move tab always comes first. Mode 25 adds reshape and refine, 14 adds smooth and smoother,
     * 17 adds whitening and 9 adds eye brightening, and every mode except 25 ends with an eraser
     * tab. Mode 17, for example, yields move, whitening, eraser, and any other value gives move
     * plus eraser.
     */
    protected void addModeItems() {
        Resources res = getResources();
        ColorStateList colorList = res.getColorStateList(R.color.adedit_color_textview);
        LinearLayout.LayoutParams rteLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rteLP.weight = 1;
        TextView item = createItemView(colorList, R.string.adedit_editbeauty_manualmove,
                res.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        item.setId(R.id.editor_beauty_manual_move);
        itemLayout.addView(item, rteLP);
        switch (mode) {
            case 25:
                item = createItemView(colorList, R.string.adedit_edt_lbl_reshape_reshape,
                        res.getDrawable(R.drawable.adedit_edit_btn_reshape_select));
                item.setId(R.id.editor_beauty_manual_reshape);
                itemLayout.addView(item, rteLP);

                item = createItemView(colorList, R.string.adedit_edt_lbl_reshape_refine,
                        res.getDrawable(R.drawable.adedit_editor_beauty_manual_refine_selector));
                item.setId(R.id.editor_beauty_manual_refine);
                itemLayout.addView(item, rteLP);
                break;
            case 14:
                item = createItemView(colorList, R.string.adedit_editbeauty_manualsmooth,
                        res.getDrawable(R.drawable.adedit_edit_btn_skin_soft_select));
                item.setId(R.id.editor_beauty_manual_smooth);
                itemLayout.addView(item, rteLP);

                item = createItemView(colorList, R.string.adedit_editbeauty_manualsmoother,
                        res.getDrawable(R.drawable.adedit_editor_beauty_manual_smoother_selector));
                item.setId(R.id.editor_beauty_manual_smoother);
                itemLayout.addView(item, rteLP);
                break;
            case 17:
                item = createItemView(colorList, R.string.adedit_editbeauty_manualwhiteteeth,
                        res.getDrawable(R.drawable.adedit_edit_btn_teeth_white_select));
                item.setId(R.id.editor_beauty_manual_whiteteeth);
                itemLayout.addView(item, rteLP);
                break;
            case 9:
                item = createItemView(colorList, R.string.adedit_eye_bright,
                        res.getDrawable(R.drawable.adedit_edit_btn_eye_bright_select));
                item.setId(R.id.editor_beauty_manual_brighteye);
                itemLayout.addView(item, rteLP);
                break;
        }
        if (mode != 25) {
            item = createItemView(colorList, R.string.adedit_editbeauty_manualeraser,
                    res.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
            item.setId(R.id.editor_beauty_manual_eraser);
            itemLayout.addView(item, rteLP);
        }
    }

    /**
     * Builds a centered 10 dp label with the drawable drawn above the text.
     */
    protected TextView createItemView(ColorStateList colorList, int resId, Drawable draw) {
        TextView item = new TextView(CourseReshapeActivity.this);
        item.setTextColor(colorList);
        item.setGravity(Gravity.CENTER);
        item.setText(resId);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        item.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != textureView) {
            textureView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Pending playback messages and the autoplay start are removed before the view pauses, so
        // no queued step reaches a paused view; the activity then finishes instead of staying
        // paused.
        super.onPause();
        if (null != handler) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.removeMessages(MSG_PLAY_NEXT_CYCLE);
            handler.removeMessages(MSG_END_APEAR);
            handler.removeMessages(MSG_END_PLAY);
            handler.removeMessages(MSG_DO_PLAY);
        }
        if (null != textureView)
            textureView.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This interrupts the replay thread's 35 ms wait, which ends the loop so no further steps
        // are posted.
        if (moveThread != null) {
            try {
                moveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The renderer is released by an event queued on the GL thread, and that event is queued
        // before the view itself is released.
        if (null != textureView) {
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectRender != null)
                        effectRender.release();
                }
            });
            textureView.release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Places the dot at 90% of the event's coordinates, e.g. x 800 puts it at 720.
     */
    private void moveWhiteDot(float x, float y) {
        whiteDot.setTranslationX(x * 0.9f);
        whiteDot.setTranslationY(y * 0.9f);
    }

    /**
     * Cancels a pending autoplay start so playback does not begin twice, and hides the play button
     * until resetToStart shows it again.
     */
    public void startAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
        playButton.setVisibility(View.GONE);
        // show touch trace
        playMoveSequence(null);
    }


    private static final int MSG_PLAY_NEXT_CYCLE = 1;
    private static final int MSG_END_APEAR = 3;
    private static final int MSG_END_PLAY = 4;
    private static final int MSG_DO_PLAY = 5;

    /**
     * Set to 1 while a replay thread is posting steps; only then do MSG_DO_PLAY events move the
     * white dot and, on the up step, start the comparison cycle.
     */
    private int moving = 0;
    private Thread moveThread = null;
    /**
     * Wrapped index into touchSteps that is not reset between plays; a full run posts exactly
     * touchSteps.length steps, so the next run starts again at step 0.
     */
    int frameIndex = 0;

    /**
     * Created with the activity on the main thread, so every playback update to views runs there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_END_PLAY:
                    // Autoplay closes the activity at the end; otherwise the view is reset and the
                    // play button is shown again.
                    if (autoPlay) {
                        finish();
                    } else {
                        resetToStart();
                    }
                    break;
                case MSG_END_APEAR:
                    setComparing(false);
                    // After a reset playCount is 0 and the first cycle raises it to 1, which is
                    // odd, so playback ends after one comparison.
                    if (playCount % 2 == 1) {
                        handler.sendEmptyMessageDelayed(MSG_END_PLAY, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT_CYCLE, 1000);
                    }
                    break;

                case MSG_DO_PLAY:
                    if (null != textureView) {
                        // Takes the next recorded step and offsets it by the main layout's left
                        // and top.
                        TouchStep step = touchSteps[(frameIndex++) % touchSteps.length];
                        MotionEvent event = step.obtainEvent(mainLayout.getLeft(), mainLayout.getTop());
                        if (moving == 1) {
                            moveWhiteDot(event.getX(), event.getY());
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                whiteDot.setVisibility(View.VISIBLE);
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                whiteDot.setVisibility(View.INVISIBLE);
                                // The up step schedules the comparison cycle 600 ms after the
                                // trace ends.
                                handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT_CYCLE, 600);
                            }
                        }
                        // Every step is forwarded to the texture view, whether or not moving is
                        // set.
                        textureView.onTouch(textureView, event);
                    }
                    break;

                case MSG_PLAY_NEXT_CYCLE:
                    playCount++;
                    setComparing(true);
                    handler.sendEmptyMessageDelayed(MSG_END_APEAR, 1000);
                    break;
            }
        }
    };

    /**
     * Resets the renderer on the GL thread and restores the inverse-scale setting used at startup,
     * then clears drawn paths and shows the play button. Because playCount returns to 0, the next
     * play again ends after one comparison.
     */
    protected void resetToStart() {
        playCount = 0;
        if (null != textureView) {
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectRender != null) {
                        effectRender.reset();
                        effectRender.setScale(1f / textureView.getScale(), 0, 0);
                    }
                }
            });

            textureView.requestRender();
            textureView.clearPaths();
        }
        if (null != playButton) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the renderer's compare state to 1 or 0 on the GL thread, requests a redraw and mirrors
     * the state in the compare icon and dot; with no texture view nothing changes.
     */
    protected void setComparing(boolean isCompare) {
        if (null != textureView) {
            if (isCompare) {
                textureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (effectRender != null) {
                            effectRender.setCompareState(1);
                        }
                    }
                });

                textureView.requestRender();
                compareView.setSelected(true);
                compareDot.setVisibility(View.VISIBLE);
            } else {
                textureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (effectRender != null) {
                            effectRender.setCompareState(0);
                        }
                    }
                });

                textureView.requestRender();
                compareView.setSelected(false);
                compareDot.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Each call starts a new worker thread that posts one MSG_DO_PLAY per recorded step, 35 ms
     * apart; with the 28 recorded steps, posting takes about 980 ms.
     */
    public void playMoveSequence(final ValueCallback<Boolean> callback) {
        moving = 1;
        moveThread = new Thread("CourseReshapeActivityMove") {
            @Override
            public void run() {
                for (int i = 0; i < touchSteps.length; i++) {
                    handler.sendEmptyMessage(MSG_DO_PLAY);

                    // wait needs the monitor of the object it is called on, hence the block
                    // synchronized on this thread object; an interrupt breaks out of the loop
                    // early.
                    synchronized (this) {
                        try {
                            wait(35);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                // moving is cleared through the handler so the change runs after every step
                // message already queued, which lets the final up step still see moving as 1. The
                // callback is called on this worker thread, not the main thread.
                handler.post(() -> moving = 0);
                if (callback != null)
                    callback.onValue(true);
            }
        };
        moveThread.start();
    }

    /**
     * Always consumes, so touches inside the main layout never fall through to the root's close
     * listener.
     */
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    /**
     * Recorded trace of one down, 26 moves and one up, replayed in this order.
     */
    private TouchStep[] touchSteps = new TouchStep[]{
            new TouchStep(0, MotionEvent.ACTION_DOWN, 1109f, 1335f),
            new TouchStep(242, MotionEvent.ACTION_MOVE, 1084.0645f, 1325f),
            new TouchStep(16, MotionEvent.ACTION_MOVE, 1081.8037f, 1324f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1077.3676f, 1324f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1071.6299f, 1324f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1066.401f, 1324f),
            new TouchStep(17, MotionEvent.ACTION_MOVE, 1063.2556f, 1323f),

            new TouchStep(50, MotionEvent.ACTION_MOVE, 1053.6603f, 1320f),
            new TouchStep(20, MotionEvent.ACTION_MOVE, 1050.0721f, 1319f),
            new TouchStep(30, MotionEvent.ACTION_MOVE, 1044.4866f, 1316.4866f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1040.0593f, 1314.0593f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1034.5107f, 1312.5107f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1031.0696f, 1310.0696f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1027.2599f, 1309f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1025f, 1307.1016f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1023f, 1304.5486f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1022f, 1304.0487f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1021f, 1302.2908f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1019.02765f, 1301f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1017.5987f, 1300f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1018f, 1298.0306f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1015.6431f, 1297f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1014.0263f, 1295.0262f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1013f, 1293.5f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1012f, 1292.5f),
            new TouchStep(34, MotionEvent.ACTION_MOVE, 1012f, 1292f),
            new TouchStep(33, MotionEvent.ACTION_MOVE, 1010.5f, 1292f),
            new TouchStep(41, MotionEvent.ACTION_UP, 1010.5f, 1292f),
    };

}
