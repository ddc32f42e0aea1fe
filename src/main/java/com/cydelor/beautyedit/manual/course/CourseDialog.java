package com.cydelor.beautyedit.manual.course;

import android.app.Activity;
import android.content.Intent;

/**
 * The course of a manual beauty tool. CourseReshapeActivity replays the recorded trace for every
 * manual mode (reshape 25, smooth 14, teeth 17, bright eyes 9), so showing the course opens that
 * screen for the panel's mode; it has its own pause and resume, so nothing is left to do here
 * while it shows.
 */
public class CourseDialog {
    private final Activity activity;
    private final int mode;
    private boolean autoPlay = false;

    public CourseDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void show() {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CourseReshapeActivity.class)
                    .putExtra("mode", mode).putExtra("autoplay", autoPlay));
        }
    }

    public boolean isShowing() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
