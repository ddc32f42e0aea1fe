package com.melnetor.ui.instastory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The story promotion cell of collage lists: flips through the story pictures it holds.
 */
public class StoryFlipper extends ViewFlipper {

    public StoryFlipper(Context context) {
        super(context);
    }

    public StoryFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
