package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A horizontal row of frame buttons; a tapped button's frame goes to the listener.
 */
public class BaseFrameEditorList extends LinearLayout {

    public interface FrameListener {
        void onFrameSelected(Frame frame);
    }

    protected FrameListener frameListener;

    public BaseFrameEditorList(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }
}
