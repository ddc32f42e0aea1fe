/*
 * Feeds synthetic MotionEvents to TouchControlView and records its callbacks in order. A short
 * press with no movement gives onDown and then onSingleTap. A quick leftward swipe gives onDown
 * and then onFlingDirection(1).
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchControlViewTest {

    @Test
    public void turnsTapsAndSideFlingsIntoItsCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchControlView view = new TouchControlView(activity);
        List<String> heard = new ArrayList<>();
        view.setTouchControlListener(new TouchControlView.TouchControlListener() {
            @Override public void onSingleTap() { heard.add("tap"); }
            @Override public void onFlingDirection(int direction) { heard.add("fling " + direction); }
            @Override public void onDown() { heard.add("down"); }
        });

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals("[down, tap]", heard.toString());

        heard.clear();
        // Moving the clock on by a second keeps the second gesture apart from the first.
        t += 1000;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart, each 40 px further left, take x from 300 to 100; the up at
            // 60 ends 240 px left of the start after 60 ms, with y drifting only 2 px.
            view.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 40 * i, 102, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, 102, 0));
        // The left swipe is reported with direction 1, and no tap comes with it.
        assertEquals("[down, fling 1]", heard.toString());
    }
}
