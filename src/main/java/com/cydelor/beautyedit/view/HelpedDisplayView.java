/*
 * Extends the face-point view with a looping help animation. While the view is active and
 * untouched, a background thread advances through help frames every 200 ms, and onDraw paints the
 * current frame over the face display. setActive and checkReady turn the animation on or off, and
 * a touch stops it. The thread decodes the frames on its first pass. Frames are non-empty only in
 * landscape on large layouts, so elsewhere nothing extra is drawn. The offsets are static and
 * converted from dp to pixels once for all instances.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.ui.FacePointDisplayView;

/**
 * A face display view that shows animated help images when not touching.
 */
public class HelpedDisplayView extends FacePointDisplayView implements Runnable {

    private static final int[] helpDrawableIds = {R.drawable.adedit_face_point_help01,
            R.drawable.adedit_face_point_help02, R.drawable.adedit_face_point_help03,
            R.drawable.adedit_face_point_help04, R.drawable.adedit_face_point_help05,
            R.drawable.adedit_face_point_help06};

    private static final int[] emptyIds = new int[0];

    /**
     * These hold dp values until the first constructor converts them to pixels. The flag keeps
     * later instances from converting the already-converted values again.
     */
    private static int offsetX = 70;
    private static int offsetY = 10;
    private static boolean dimensionsPending = true;

    private int frameIndex = 0;
    private Thread animThread = null;
    private boolean running = false;
    private Bitmap[] frames = null;

    public HelpedDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (dimensionsPending) {
            offsetX = DensityUtil.dpToPx(context, offsetX);
            offsetY = DensityUtil.dpToPx(context, offsetY);
            dimensionsPending = false;
        }
    }

    public void setAnimating(boolean enabled) {
        // An unchanged state returns at once, so repeated calls never start a second thread.
        // Stopping interrupts the sleeping thread and hands it to FileUtils.joinThread before
        // dropping it.
        if (running == enabled) {
            return;
        }

        this.running = enabled;
        if (enabled) {
            // Restart from the first frame
            frameIndex = 0;
            animThread = new Thread(this);
            animThread.start();
        } else if (animThread != null) {
            // Stop the animation thread
            animThread.interrupt();
            FileUtils.joinThread(animThread);
            animThread = null;
        }
    }

    // Loads the help frames once
    private void loadFrames() {
        int[] ids = emptyIds;
        // The help drawables are used only if both isLandscape and isLarge hold at first load. The
        // array is built once and kept even if those flags change later.
        if (isLandscape && isLarge) {
            ids = helpDrawableIds;
        }

        if (frames == null) {
            frames = new Bitmap[ids.length];
            for (int i = 0; i < ids.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ids[i]);
                frames[i] = bitmap;
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        setAnimating(active);
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        boolean ret = super.handleTouch(event);
        if (touchHelper != null && touchHelper.isTouching()) {
            setAnimating(false);
        }
        return ret;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The length check avoids indexing an empty array when no help frames apply.
        if (running && frames != null && frames.length > 0) {
            canvas.drawBitmap(frames[frameIndex], offsetY, offsetX, null);
        }
    }

    @Override
    public void run() {
        // Each pass calls loadFrames (a no-op after the first) and requests a redraw from this
        // background thread via postInvalidate. After 200 ms it advances the index modulo the
        // frame count, so 6 frames cycle 0 to 5. An interrupt during sleep ends the loop.
        while (running) {
            loadFrames();
            postInvalidate();
            try {
                Thread.sleep(200);
                if (frames.length > 0) {
                    frameIndex = (frameIndex + 1) % frames.length;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public boolean checkReady() {
        boolean succ = super.checkReady();
        // A view that is not ready is deactivated, which also stops the animation through
        // setActive.
        if (!succ) {
            setActive(false);
        }
        return succ;
    }
}
