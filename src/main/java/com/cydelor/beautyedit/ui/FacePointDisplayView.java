package com.cydelor.beautyedit.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;
import com.cydelor.beautyedit.BeautyEngine;
import com.cydelor.beautyedit.bean.FaceInfo;

/**
 * The beauty panels' display: the zoomable edit image of ScaledDisplayView, which knows when the
 * engine has found a face and whether a finger is on it. The face engine reports a face box only,
 * no eye or mouth landmarks, so no face points are drawn; the panels' point settings and their
 * change listener are kept for when points are given.
 */
public class FacePointDisplayView extends ScaledDisplayView {

    public interface FacePointChangeListener {
        void onFacePointChanged(FaceInfo faceInfo);
    }

    /** Whether a finger is on the view. */
    public static class TouchHelper {
        private boolean touching;

        public boolean isTouching() {
            return touching;
        }
    }

    protected boolean isLandscape;
    protected boolean isLarge;
    protected TouchHelper touchHelper = new TouchHelper();
    protected boolean active = true;
    protected boolean pointsEnabled = true;
    protected boolean pointsVisible = true;
    protected FacePointChangeListener faceListener;

    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Configuration config = getResources().getConfiguration();
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isLarge = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void setPointsEnabled(boolean enabled) {
        pointsEnabled = enabled;
    }

    public void setPointsVisible(boolean visible) {
        pointsVisible = visible;
        invalidate();
    }

    public void setOnFacePointChangeListener(FacePointChangeListener listener) {
        faceListener = listener;
    }

    /** True once the engine's face processor has found a face in the image. */
    public boolean checkReady() {
        return engine instanceof BeautyEngine && ((BeautyEngine) engine).isReady();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    protected boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        touchHelper.touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }
}
