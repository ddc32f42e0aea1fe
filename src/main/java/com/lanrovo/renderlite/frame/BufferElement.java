package com.lanrovo.renderlite.frame;

import android.graphics.Point;

/**
 * A camera frame held in bytes: the data, its size and width to scale to, and whether it is
 * stretched to cover the view.
 */
public class BufferElement extends Element {
    public byte[] buffer;
    public Point size = new Point();
    public int format;
    public boolean covered;

    @Override
    public int getType() {
        return 3;
    }
}
