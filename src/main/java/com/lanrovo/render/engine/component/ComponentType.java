/*
 * Lists the render stage kinds, each with an order number that order() returns. The comments group
 * the numbers by role: beauty in the 200s, geometric transforms in the 300s, crop at 400, filter
 * at 500, face props from 1000 to 1500, multi grid at 2000, adjustments at 3000 and above, and
 * watermark last at 10000.
 */
package com.lanrovo.render.engine.component;

public enum ComponentType {

    // Null Type
    NULL                     (0),

    // 美颜
    NV21Convertor            (100),
    /**
     * Shares order 200 with GLBeauty, so the order number alone does not tell these two apart.
     */
    CPUBeauty                (200),
    GLBeauty                 (200),
    FacialMakeup             (210),
    FacialShape              (220),
    Point2dDrawer            (230),

    // 变形
    Rotate                   (300),
    Mirror                   (350),
    Transform                (360),

    // 裁剪
    Crop                     (400),

    // 滤镜
    Filter                   (500),
    Point3dDrawer            (550),

    // 人脸对应的道具
    FaceMask                 (1000),
    FaceDistort              (1100),
    FaceGlass                (1200),
    FaceSticker              (1300),
    StickerParticle          (1400),
    StickerSingle            (1450),
    StickerMulti             (1480),
    StickerAll               (1500),

    // Multi Grid
    MultiGrid                (2000),

    // adjust
    Brightness               (3000),
    ColorAdjust              (3100),

    // frame filter
    FrameEffect              (4000),

    // mask mix
    MaskMix                  (5000),

    // watermark
    WaterMark                (10000);

    /**
     * Set once from the constant's declaration; it is never changed after construction.
     */
    private int order;

    ComponentType(int order) {
        this.order = order;
    }

    public int order() {
        return order;
    }
}
