package com.lanrovo.camerabase.base;

import android.graphics.Point;

/**
 * Where the preview is drawn on the screen.
 */
public class CameraSizeUtil {

    /**
     * The preview fills the screen's width at the given ratio, placed topOffset pixels below the
     * top (or fills the height, centred, when the ratio is taller than the screen).
     *
     * @param ratio the preview ratio as (height, width)
     * @return x, y, width and height in pixels; y counts from the bottom, as GL viewports do
     */
    public static int[] calcDisplayViewport(Size screen, Point ratio, int topOffset) {
        int width = screen.mWidth;
        int height = ratio.y == 0 ? screen.mHeight : Math.round(width * 1.0F * ratio.x / ratio.y);
        if (height > screen.mHeight) {
            height = screen.mHeight;
            width = Math.round(height * 1.0F * ratio.y / ratio.x);
            topOffset = 0;
        }
        int x = (screen.mWidth - width) / 2;
        int y = Math.max(0, screen.mHeight - topOffset - height);
        return new int[]{x, y, width, height};
    }
}
