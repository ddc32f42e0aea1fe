/*
 * The camera modes' shutter button (R.id.takePic in the view modes' layouts). Written from its
 * callers, which only listen for its clicks.
 */
package com.melnetor.selfie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecordButton extends ImageView {

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
