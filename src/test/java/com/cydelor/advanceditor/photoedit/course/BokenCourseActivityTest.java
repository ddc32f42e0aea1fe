/*
 * Starts the bokeh course activity with the isAuto extra set. Checks that its tip text is not
 * empty and that the ok button finishes the activity.
 */
package com.cydelor.advanceditor.photoedit.course;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cydelor.advanceditor.photoedit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BokenCourseActivityTest {

    @Test
    public void theBokehCourseShowsItsTipAndClosesOnGotIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BokenCourseActivity.class)
                .putExtra("isAuto", true);
        // setup() takes the activity to resumed, so its layout is inflated before the views are
        // read.
        BokenCourseActivity activity = Robolectric.buildActivity(BokenCourseActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.boken_course_text)).getText().length() > 0);
        assertFalse(activity.isFinishing());
        // The activity is still running before the click, so finishing comes from the click alone.
        activity.findViewById(R.id.boken_course_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
