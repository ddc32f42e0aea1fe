package com.lanrovo.camerabase.focus;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Maps a touched area of the preview view onto the sensor's crop region, for cameras that focus
 * in sensor coordinates.
 */
public class FocusAreaUtil {

    /**
     * @param rect     the touched area, in view pixels
     * @param width    the view width
     * @param height   the view height
     * @param crop     the sensor region the preview shows
     * @param isBack   false for the mirrored front camera
     * @param rotation the sensor's rotation against the view, in degrees
     */
    public static Rect calcFocusArea(RectF rect, int width, int height, Rect crop, boolean isBack, int rotation) {
        float[] pts = {rect.left / width, rect.top / height, rect.right / width, rect.bottom / height};
        if (!isBack) {
            pts[0] = 1 - pts[0];
            pts[2] = 1 - pts[2];
        }
        for (int i = 0; i < 4; i += 2) {
            float x = pts[i], y = pts[i + 1];
            switch ((rotation % 360 + 360) % 360) {
                case 90:
                    pts[i] = y;
                    pts[i + 1] = 1 - x;
                    break;
                case 180:
                    pts[i] = 1 - x;
                    pts[i + 1] = 1 - y;
                    break;
                case 270:
                    pts[i] = 1 - y;
                    pts[i + 1] = x;
                    break;
                default:
                    break;
            }
        }
        int left = crop.left + Math.round(Math.min(pts[0], pts[2]) * crop.width());
        int top = crop.top + Math.round(Math.min(pts[1], pts[3]) * crop.height());
        int right = crop.left + Math.round(Math.max(pts[0], pts[2]) * crop.width());
        int bottom = crop.top + Math.round(Math.max(pts[1], pts[3]) * crop.height());
        Rect area = new Rect(left, top, right, bottom);
        if (!area.intersect(crop)) {
            area.set(crop);
        }
        return area;
    }
}
