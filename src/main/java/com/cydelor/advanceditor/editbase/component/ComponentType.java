package com.cydelor.advanceditor.editbase.component;

/**
 * ComponentType defines all of the component types in the system.
 * The order of components follows the number after their names.
 */
public enum ComponentType {

    /**
     * Placeholder that the component lists use to keep a fixed slot when an optional component is
     * turned off.
     */
    NULL(0),

    NV21Convertor(100),

    /**---------------------Facial Effects--------------*/

    CPUBeauty(200),

    /**
     * Shares order 200 with CPUBeauty, so ordering by this number cannot tell the two apart.
     */
    GLBeauty(200),

    FacialMakeup(210),

    FacialShape(220),


    Point2dDrawer(230),


    /**----------------------Video Proc-----------------*/

    Rotate(300),

    Mirror(350),

    Transform(360),

    Crop(400),

    Filter(500),


    /**-----------------------3D Engine module----------*/

    Point3dDrawer(550),

    FaceMask(1000),

    FaceDistort(1100),

    FaceGlass(1200),

    FaceSticker(1300),

    StickerParticle(1400),

    StickerSingle(1450),

    StickerMulti(1480),

    StickerAll(1500),

    /**-----------------------Animation module----------*/

    MultiGrid(2000),


    /**-----------------------Advanced module-----------*/

    Brightness(3000),

    ColorAdjust(3100),

    /**-----------------------Frame Effects-------------*/

    FrameEffect(4000),

    MaskMix(5000),

    /**-----------------------Watermark-----------------*/

    WaterMark(10000);

    private int order;

    ComponentType(int order) {
        this.order = order;
    }

    /**
     * Sort key for the component pipeline; lower values come earlier, and equal values are
     * possible.
     */
    public int order() {
        return this.order;
    }
}
