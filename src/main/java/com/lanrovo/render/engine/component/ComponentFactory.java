/*
 * Maps a ComponentType to a new component instance. create covers top-level components, and
 * createSubComponent covers the types that can live inside a StickerSingleComponent. Every call
 * builds a new object, and a type without a case returns null, which StickerSingleComponent skips.
 * A null type makes the enum switch throw NullPointerException, so callers must pass a real type.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

/**
 * component factory
 */

public final class ComponentFactory {

    public static BaseComponent create(ComponentType type, Context ctx) {
        BaseComponent component = null;
        // Transform and StickerParticle have no case here and return null. The class is not always
        // named after the type: Brightness gives AdjustFilterComponent and Crop gives
        // CropAspectComponent.
        switch (type) {
            case NV21Convertor:
                component = new YUVConvertComponent(ctx);
                break;
            case Filter:
                component = new FilterComponent(ctx);
                break;
            case Rotate:
                component = new RotateComponent(ctx);
                break;
            case Mirror:
                component = new MirrorComponent(ctx);
                break;
            case Crop:
                component = new CropAspectComponent(ctx);
                break;
            case GLBeauty:
                component = new GPUBeautyComponent(ctx);
                break;
            case CPUBeauty:
                component = new CPUBeautyComponent(ctx);
                break;
            case Point2dDrawer:
                component = new PointDrawComponent(ctx);
                break;
            case Point3dDrawer:
                component = new Point3dDrawComponent(ctx);
                break;
            case FaceSticker:
                component = new FaceStickerComponent(ctx);
                break;
            case StickerAll:
                component = new StickerAllComponent(ctx);
                break;
            case StickerSingle:
                // Building StickerSingle also builds its own sub-components through
                // createSubComponent, from ComponentUtil's snap sticker types.
                component = new StickerSingleComponent(ctx);
                break;
            case StickerMulti:
                component = new StickerMultiComponent(ctx);
                break;
            case FaceGlass:
                component = new FaceGlassComponent(ctx);
                break;
            case FaceMask:
                component = new FaceMaskComponent(ctx);
                break;
            case FaceDistort:
                component = new FaceDistortComponent(ctx);
                break;
            case Brightness:
                component = new AdjustFilterComponent(ctx);
                break;
            case ColorAdjust:
                component = new ColorAdjustComponent(ctx);
                break;
            case MultiGrid:
                component = new MultiGridComponent(ctx);
                break;
            case FrameEffect:
                component = new FrameEffectComponent(ctx);
                break;
            case WaterMark:
                component = new WaterMarkComponent(ctx);
                break;
            case MaskMix:
                component = new MaskMixComponent(ctx);
                break;
            case FacialShape:
                component = new FacialShapComponent(ctx);
                break;
            case FacialMakeup:
                component = new FacialMakeupComponent(ctx);
                break;
        }
        return component;
    }

    public static SubComponent createSubComponent(ComponentType type, Context ctx) {
        SubComponent component = null;
        // Filter, FaceSticker, FaceMask, FaceGlass and FaceDistort appear in both factories, so
        // their classes must extend SubComponent. Any other type, StickerSingle included, returns
        // null here.
        switch (type) {
            case Filter:
                component = new FilterComponent(ctx);
                break;
            case FaceSticker:
                component = new FaceStickerComponent(ctx);
                break;
            case FaceMask:
                component = new FaceMaskComponent(ctx);
                break;
            case FaceGlass:
                component = new FaceGlassComponent(ctx);
                break;
            case FaceDistort:
                component = new FaceDistortComponent(ctx);
                break;
            case StickerParticle:
                component = new StickerParticleComponent(ctx);
                break;
        }

        return component;
    }

}
