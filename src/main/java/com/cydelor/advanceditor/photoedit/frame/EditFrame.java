package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;

/**
 * A frame that turns or mirrors the photo in front of it (the rotate and turn buttons of the frame
 * list); the operation it carries is handed in by FramePresets.
 */
public class EditFrame extends Frame {

    /** The operation applied to the photo in front of the frame. */
    public interface FrontOperate {
    }

    private FrontOperate frontOperate;

    public EditFrame(Context context, String jasonPath) {
        super(context, jasonPath);
    }

    public void setFrontOperate(FrontOperate frontOperate) {
        this.frontOperate = frontOperate;
    }
}
