package com.cydelor.advanceditor.photoedit.enhance2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The control layer of one sticker: its menu icons at anchors on the sticker's box (copy, delete,
 * the corner that scales and turns, the edges that stretch), hit tests on them, and the transform a
 * dragged handle makes. Type 2 turns and scales about the centre, type 3 stretches from its edge;
 * the others are taps, reported to the listener on release.
 */
public class StickEnhance {

    /** Anchors on the sticker's box, as ratios of its width and height. */
    public enum Locations {
        TOP_LEFT(0f, 0f), TOP(0.5f, 0f), TOP_RIGHT(1f, 0f), RIGHT(1f, 0.5f),
        BOTTOM_RIGHT(1f, 1f), BOTTOM(0.5f, 1f), BOTTOM_LEFT(0f, 1f), LEFT(0f, 0.5f), CENTER(0.5f, 0.5f);

        public final float ratioX;
        public final float ratioY;

        Locations(float ratioX, float ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public interface EnhanceListener {
        void onEnhanceSelected(int menu);
    }

    private final Context context;
    private final int touchSlop;
    private List<EnhanceMenu> menus = new ArrayList<>();
    private EnhanceListener listener;
    private EnhanceMenu selected;
    private float width;
    private float height;
    private float scale = 1f;
    private double rotation;
    private boolean visible = true;
    private boolean menuVisible = true;

    public StickEnhance(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(EnhanceListener listener) {
        this.listener = listener;
    }

    public void addMenu(EnhanceMenu menu) {
        if (!menus.contains(menu)) {
            menus.add(menu);
            menu.setSize(width, height);
        }
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        for (EnhanceMenu menu : menus) {
            menu.setSize(width, height);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void mapMenus(Matrix matrix) {
        for (EnhanceMenu menu : menus) {
            menu.mapPoints(matrix);
        }
    }

    public void mapMenusScaled(Matrix matrix) {
        for (EnhanceMenu menu : menus) {
            menu.updateBounds(matrix, scale);
        }
    }

    /** Whether the sticker shows its controls, and among them its menu icons. */
    public void setFlip(boolean selected, boolean menu) {
        visible = selected;
        menuVisible = menu;
    }

    public void drawMenus(Canvas canvas) {
        if (!visible || !menuVisible) {
            return;
        }
        for (EnhanceMenu menu : menus) {
            menu.draw(canvas, 1f / scale, rotation);
        }
    }

    public boolean selectAt(float x, float y) {
        selected = null;
        if (!visible || !menuVisible) {
            return false;
        }
        for (EnhanceMenu menu : menus) {
            if (menu.hitTest(x, y, scale, touchSlop)) {
                selected = menu;
                return true;
            }
        }
        return false;
    }

    /** A tap menu (copy, delete...) is held: it acts on release. */
    public boolean isScaleSelected() {
        return selected != null && selected.getType() != 2 && selected.getType() != 3;
    }

    /** A drag handle is held: the corner (2) or an edge (3). */
    public boolean isStretchSelected() {
        return selected != null && (selected.getType() == 2 || selected.getType() == 3);
    }

    public void notifySelected() {
        if (selected != null && listener != null) {
            listener.onEnhanceSelected(selected.getType());
        }
    }

    public void clearSelection() {
        selected = null;
    }

    public int getTouchSlop() {
        return touchSlop;
    }

    public void addRotation(double degrees) {
        rotation += degrees;
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * The item matrix after the held handle moved from last to current, keeping the half diagonal
     * between minSize and maxSize.
     */
    public Matrix transformSelected(PointF current, PointF last, Matrix matrix, float maxSize, float minSize) {
        Matrix result = new Matrix(matrix);
        if (selected == null) {
            return result;
        }
        float[] corners = {0, 0, width, height};
        matrix.mapPoints(corners);
        float size = (float) Math.hypot(corners[2] - corners[0], corners[3] - corners[1]) / 2f;
        if (size <= 0) {
            return result;
        }
        if (selected.getType() == 2) {
            float[] c = {width / 2f, height / 2f};
            matrix.mapPoints(c);
            double from = Math.hypot(last.x - c[0], last.y - c[1]);
            double to = Math.hypot(current.x - c[0], current.y - c[1]);
            if (from <= 0) {
                return result;
            }
            float s = clamp((float) (to / from), size, maxSize, minSize);
            double degrees = Math.toDegrees(Math.atan2(current.y - c[1], current.x - c[0])
                    - Math.atan2(last.y - c[1], last.x - c[0]));
            result.postScale(s, s, c[0], c[1]);
            result.postRotate((float) degrees, c[0], c[1]);
            addRotation(degrees);
            return result;
        }
        // An edge: the move in the item's own space stretches it from the opposite edge.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return result;
        }
        float[] p = {last.x, last.y, current.x, current.y};
        inverse.mapPoints(p);
        Locations at = selected.getLocation();
        float sx = 1f;
        float sy = 1f;
        if (at == Locations.LEFT || at == Locations.RIGHT) {
            float pivot = at == Locations.LEFT ? width : 0f;
            float from = p[0] - pivot;
            if (from != 0) {
                sx = clamp((p[2] - pivot) / from, size, maxSize, minSize);
            }
            result.preScale(sx, 1f, pivot, height / 2f);
        } else {
            float pivot = at == Locations.TOP ? height : 0f;
            float from = p[1] - pivot;
            if (from != 0) {
                sy = clamp((p[3] - pivot) / from, size, maxSize, minSize);
            }
            result.preScale(1f, sy, width / 2f, pivot);
        }
        return result;
    }

    private static float clamp(float s, float size, float maxSize, float minSize) {
        if (s <= 0) {
            return 1f;
        }
        if (size * s > maxSize) {
            return maxSize / size;
        }
        if (size * s < minSize) {
            return minSize / size;
        }
        return s;
    }

    public StickEnhance copy() {
        StickEnhance copy = new StickEnhance(context);
        copy.width = width;
        copy.height = height;
        for (EnhanceMenu menu : menus) {
            copy.addMenu(menu.copy());
        }
        copy.scale = scale;
        copy.rotation = rotation;
        copy.visible = visible;
        copy.menuVisible = menuVisible;
        return copy;
    }

    public void clearBitmaps() {
        for (EnhanceMenu menu : menus) {
            menu.recycle();
        }
    }
}
