package com.cydelor.beautyedit.manual.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydelor.beautyedit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CourseReshapeActivityTest {

    @Test
    public void theSmoothCourseReplaysItsTraceAndComesBackToStart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseReshapeActivity.class)
                .putExtra("mode", 14);
        CourseReshapeActivity activity = Robolectric.buildActivity(CourseReshapeActivity.class, intent).setup().get();
        // The smooth course has the smooth tools and the eraser, not the reshape ones.
        assertNotNull(activity.findViewById(R.id.editor_beauty_manual_smoother));
        assertNotNull(activity.findViewById(R.id.editor_beauty_manual_eraser));
        assertNull(activity.findViewById(R.id.editor_beauty_manual_refine));

        View play = activity.findViewById(R.id.iv_play);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        // The recorded steps come from a worker thread about every 35 ms, then the before/after
        // comparison runs and the course returns to its start.
        for (int i = 0; i < 1250 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
