package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/**
 * A layer to add to a slide: its media type (2 image, 5 audio, 6 text, 7 extra image), the source
 * path and how it is loaded, its text, z-index, normalized rect and start time in ms.
 */
public class ResParamBase {
    public int type;
    public String path;
    public int mode;
    public String text;
    public int index;
    public RectF rect;
    public int startMs;
}
