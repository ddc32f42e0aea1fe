/*
 * Builds fixed arrays of ComponentType values that say which processing components an editing flow
 * uses. Every call returns a newly created array, so a caller may change its copy without touching
 * anyone else's. Optional components are switched by boolean flags. A switched-off slot is filled
 * with ComponentType.NULL rather than dropped, so the length and positions of an array stay the
 * same whatever flags are passed. Entries are not sorted by ComponentType.order(): the pre-edit
 * sets, for example, put Crop and WaterMark ahead of Rotate.
 */
package com.cydelor.advanceditor.editbase.component;

/**
 * util methods to create component types
 */

public final class ComponentUtil {
    /**
     * get the snap components
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSnapComponents() {
        // Six entries with the GL beautify stage first, and no slot for facial shape or watermark.
        return new ComponentType[]{
                ComponentType.GLBeauty,                         //beautify
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness                        //brightness
        };
    }

    /**
     * get the snap components
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSnapComponents(boolean facialShape, boolean watermark) {
        // Always eight entries. With facialShape=false and watermark=true the result is GLBeauty,
        // NULL, Rotate, Mirror, Filter, StickerMulti, Brightness, WaterMark, so index 1 and index
        // 7 keep their meaning.
        return new ComponentType[]{
                ComponentType.GLBeauty,                         //beautify
                facialShape ? ComponentType.FacialShape : ComponentType.NULL,        //facial shape
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness,                       //brightness
                watermark ? ComponentType.WaterMark : ComponentType.NULL     //water mark
        };
    }


    /**
     * get the snap_lite components
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSnapLiteComponents() {
        // Same six slots as the no-argument getSnapComponents, except that CPUBeauty takes the
        // place of GLBeauty at the front.
        return new ComponentType[]{
                ComponentType.CPUBeauty,                         //beautify
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness                        //brightness
        };
    }

    /**
     * 用在最终生成操作中
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSweetSelfieComponents() {
        // The javadoc says this set is for final generation. It starts with NV21Convertor instead
        // of a beautify stage and has neither Crop nor WaterMark.
        return new ComponentType[]{
                ComponentType.NV21Convertor,                    //CameraYUVData
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness                        //brightness
        };
    }

    /**
     * 用在预编辑操作中
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSweetSelfiePreEditComponents() {
        // The javadoc says this set is for pre-editing. Unlike the generation set it contains Crop
        // and WaterMark and has no NV21Convertor.
        return new ComponentType[]{
                ComponentType.Crop,                             //crop
                ComponentType.WaterMark,                        //watermark
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness                        //brightness
        };
    }


    /**
     * 用在最终生成操作中，需考虑GL美颜
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSweetSelfieComponents(boolean glBeauty, boolean facialShape,
                                                           boolean watermark) {
        // Slot 0 is never NULL: when glBeauty is false it falls back to NV21Convertor. For
        // example, glBeauty=false, facialShape=true, watermark=false gives NV21Convertor,
        // FacialShape, Rotate, Mirror, Filter, StickerMulti, Brightness, NULL.
        return new ComponentType[]{
                glBeauty ? ComponentType.GLBeauty : ComponentType.NV21Convertor,
                facialShape ? ComponentType.FacialShape : ComponentType.NULL,//FacialShape
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness,                       //brightness
                watermark ? ComponentType.WaterMark : ComponentType.NULL
        };
    }

    /**
     * 用在预编辑操作中
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSweetSelfiePreEditComponents(boolean glBeauty,
                                                                  boolean facialShape) {
        // Always nine entries. Unlike the generation variant, glBeauty=false leaves NULL in slot 0
        // instead of NV21Convertor, and WaterMark is present whatever the flags.
        return new ComponentType[]{
                glBeauty ? ComponentType.GLBeauty : ComponentType.NULL,
                facialShape ? ComponentType.FacialShape : ComponentType.NULL,
                ComponentType.Crop,                             //crop
                ComponentType.WaterMark,                        //watermark
                ComponentType.Rotate,                           //rotate
                ComponentType.Mirror,                           //mirror
                ComponentType.Filter,                           //filter
                ComponentType.StickerMulti,                     //sticker
                ComponentType.Brightness                        //brightness
        };
    }

    /**
     * snap界面sticker类型（包含特效组件）
     *
     * @return ComponentType array
     */
    public static ComponentType[] getSnapStickerComponents() {
        // Filter plus five 3D-engine effect types, with no beautify, rotate or mirror stage.
        return new ComponentType[]{
                ComponentType.Filter,
                ComponentType.FaceMask,
                ComponentType.FaceDistort,
                ComponentType.FaceSticker,
                ComponentType.FaceGlass,
                ComponentType.StickerParticle
        };
    }

}
