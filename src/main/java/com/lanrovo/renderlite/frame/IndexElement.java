package com.lanrovo.renderlite.frame;

import android.graphics.Point;

/**
 * A frame held in a GL texture: its id and size, and whether it is stretched to cover the view.
 */
public class IndexElement extends Element {
    public int texIndex;
    public Point size = new Point();
    public boolean covered;

    @Override
    public int getType() {
        return 2;
    }
}
