/*
 * Holds one set of render parameters for makeup, GPU beauty and facial shape. A process-wide
 * INSTANCE is created at class load, and copyFrom overwrites it from another RenderParams. A
 * separate static array, sized by initArray, is exposed for callers to fill with their own
 * instances. The beauty and shape objects are final and updated in place, while makeup is replaced
 * by a newly built object.
 */
package com.melnetor.selfie.camera;

import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.param.ParamMakeup;

public class RenderParams {
    private static final RenderParams INSTANCE;
    private ParamMakeup makeupParam;
    private final ParamBeautyGPU beautyGpuParam;
    private final ParamFacialShape facialShapeParam;

    /**
     * Null until initArray runs. Each initArray call replaces it with a new array of null slots,
     * discarding earlier entries.
     */
    private static RenderParams[] sharedArray;

    static {
        sharedArray = null;
        INSTANCE = new RenderParams();
    }

    public static RenderParams[] getRenderArray() {
        return sharedArray;
    }

    public static void initArray(int arraySize) {
        sharedArray = new RenderParams[arraySize];
    }

    public static RenderParams getInstance() {
        return INSTANCE;
    }

    /**
     * Copies facial shape levels 0 to 8 and beauty values 0 and 1 into INSTANCE's existing
     * objects. It then gives INSTANCE a freshly built ParamMakeup, so the two share no makeup
     * object.
     */
    public static void copyFrom(RenderParams parentParams) {
        RenderParams childParams = INSTANCE;
        childParams.copyFacialShapeParam(parentParams.getFacialShapeParam());
        childParams.copyBeautyGpuParam(parentParams.getBeautyGpuParam());
        childParams.setMakeupParam(cloneParam(parentParams.getMakeupParam()));
    }

    /**
     * Rebuilds the makeup by typeId from each item's text and strength only; a parent with no
     * items yields an empty ParamMakeup.
     */
    public static ParamMakeup cloneParam(ParamMakeup parent) {
        ParamMakeup param = new ParamMakeup();
        for (ParamMakeup.MakeupItem item : parent.getItems()) {
            param.setText(item.typeId, item.text);
            param.setAlpha(item.typeId, item.strength);
        }
        return param;
    }


    public RenderParams() {
        this.makeupParam = new ParamMakeup();
        this.facialShapeParam = new ParamFacialShape();
        this.beautyGpuParam = new ParamBeautyGPU();
    }

    public void setMakeupParam(ParamMakeup makeup) {
        this.makeupParam = makeup;
    }

    public void copyFacialShapeParam(ParamFacialShape parentShape) {
        this.facialShapeParam.setLevel(2, parentShape.getLevel(2));
        this.facialShapeParam.setLevel(3, parentShape.getLevel(3));
        this.facialShapeParam.setLevel(0, parentShape.getLevel(0));
        this.facialShapeParam.setLevel(1, parentShape.getLevel(1));
        this.facialShapeParam.setLevel(6, parentShape.getLevel(6));
        this.facialShapeParam.setLevel(7, parentShape.getLevel(7));
        this.facialShapeParam.setLevel(5, parentShape.getLevel(5));
        this.facialShapeParam.setLevel(4, parentShape.getLevel(4));
        this.facialShapeParam.setLevel(8, parentShape.getLevel(8));
    }

    public void copyBeautyGpuParam(ParamBeautyGPU parentBeauty) {
        this.beautyGpuParam.setValue(1, parentBeauty.getValue(1));
        this.beautyGpuParam.setValue(0, parentBeauty.getValue(0));
    }

    public ParamMakeup getMakeupParam() {
        return this.makeupParam;
    }

    public ParamFacialShape getFacialShapeParam() {
        return this.facialShapeParam;
    }

    public ParamBeautyGPU getBeautyGpuParam() {
        return this.beautyGpuParam;
    }

}
