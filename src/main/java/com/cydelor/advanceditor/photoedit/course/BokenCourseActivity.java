package com.cydelor.advanceditor.photoedit.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cydelor.advanceditor.photoedit.R;

/**
 * The bokeh panel's tutorial: how the panel blurs the background, shown on the panel's first use
 * and from its help button; "Got it" closes it.
 */
public class BokenCourseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adedit_activity_boken_course);
        findViewById(R.id.boken_course_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
