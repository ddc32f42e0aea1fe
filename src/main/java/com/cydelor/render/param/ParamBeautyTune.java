/*
 * Describes one brush stroke for a fine-tune effect: a start and end point, a radius and mode
 * flags. getValues() packs them into seven floats whose last two slots depend on type.
 */
package com.cydelor.render.param;

/**
 * 美颜微调（美牙、美瞳、磨皮瘦脸）
 *
 */
public class ParamBeautyTune extends ParamBase {

    /**
     * -1 means unset. getTypeName() maps 0 to 3 to the teethWhiten, smooth, eyeBrighten and
     * reshape names.
     */
    public int type = -1;
    // 笔迹起点X
    public float startX = 0.0f;
    // 笔迹起点Y
    public float startY = 0.0f;
    // 笔迹终点X
    public float endX = 0.0f;
    // 笔迹终点Y
    public float endY = 0.0f;
    // 笔触半径
    public float radius = 0.2f;
    // 是否为橡皮擦
    public boolean isEraser = false;
    // 是否为磨皮微调
    public boolean isSmoothMore = false;
    // 是否为瘦脸微调
    public boolean isReshapeFineTune = false;
    // 瘦脸美型系数
    public float reshapeScale = 1.0f;

    /**
     * One buffer reused by every getValues() call.
     */
    private final float[] values = new float[7];

    public final String getTypeName() {
        if (type == 0) {
            return "teethWhiten";
        } else if (type ==1) {
            return "smooth";
        } else if (type == 2) {
            return "eyeBrighten";
        } else if (type == 3) {
            return "reshape";
        } else {
            return "";
        }
    }

    /**
     * Slots 0 to 4 are always start X, start Y, end X, end Y and radius. For type -1 or any other
     * type outside 0 to 3, slots 5 and 6 keep whatever the last call wrote, starting at zero.
     */
    public final float[] getValues() {
        values[0] = startX;
        values[1] = startY;
        values[2] = endX;
        values[3] = endY;
        values[4] = radius;
        // Types 0 and 2 send the eraser flag and a fixed zero.
        if (type == 0 || type == 2) {
            values[5] = isEraser ? 1.0f : 0.0f;
            values[6] = 0.0f;
        } else if (type == 1) {
            values[5] = isEraser ? 1.0f : 0.0f;
            values[6] = isSmoothMore ? 1.0f : 0.0f;
        } else if (type == 3) {
            values[5] = isReshapeFineTune ? 1.0f : 0.0f;
            values[6] = reshapeScale;
        }
        return values;
    }

    public boolean isEmpty() {
        return type == -1;
    }

    @Override
    public String toString() {
        return "ParamBeautyTune{" +
                "type=" + type +
                ", startX=" + startX +
                ", startY=" + startY +
                ", endX=" + endX +
                ", endY=" + endY +
                ", radius=" + radius +
                ", isEraser=" + isEraser +
                ", isSmoothMore=" + isSmoothMore +
                ", isReshapeFineTune=" + isReshapeFineTune +
                ", reshapeScale=" + reshapeScale +
                '}';
    }
}
