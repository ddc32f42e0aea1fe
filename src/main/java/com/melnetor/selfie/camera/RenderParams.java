package com.melnetor.selfie.camera;

import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.param.ParamMakeup;

/**
 * Holds makeup, beauty and facial shape parameters; INSTANCE is the shared copy that copyFrom
 * fills.
 */
public class RenderParams {
    private static final RenderParams INSTANCE;
    private ParamMakeup paramA;
    private final ParamBeautyGPU paramF;
    private final ParamFacialShape paramT;

    /**
     * Stays null until initArray is called.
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
     * Copies into the shared INSTANCE, not into a new object. Shape and beauty values are copied
     * into the existing objects, and makeup is replaced by a clone.
     */
    public static void copyFrom(RenderParams parentParams) {
        RenderParams childParams = INSTANCE;
        childParams.copyParamT(parentParams.getParamT());
        childParams.copyParamF(parentParams.getParamF());
        childParams.setParamA(cloneParam(parentParams.getParamA()));
    }

    /**
     * The clone carries only each item's text and strength, keyed by typeId.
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
        this.paramA = new ParamMakeup();
        this.paramT = new ParamFacialShape();
        this.paramF = new ParamBeautyGPU();
    }

    public void setParamA(ParamMakeup thisA) {
        this.paramA = thisA;
    }

    /**
     * Copies shape levels 0 to 8; a level added later must be listed here.
     */
    public void copyParamT(ParamFacialShape parentT) {
        this.paramT.setLevel(2, parentT.getLevel(2));
        this.paramT.setLevel(3, parentT.getLevel(3));
        this.paramT.setLevel(0, parentT.getLevel(0));
        this.paramT.setLevel(1, parentT.getLevel(1));
        this.paramT.setLevel(6, parentT.getLevel(6));
        this.paramT.setLevel(7, parentT.getLevel(7));
        this.paramT.setLevel(5, parentT.getLevel(5));
        this.paramT.setLevel(4, parentT.getLevel(4));
        this.paramT.setLevel(8, parentT.getLevel(8));
    }

    /**
     * Copies only beauty values 0 and 1.
     */
    public void copyParamF(ParamBeautyGPU parentF) {
        this.paramF.setValue(1, parentF.getValue(1));
        this.paramF.setValue(0, parentF.getValue(0));
    }

    public ParamMakeup getParamA() {
        return this.paramA;
    }

    public ParamFacialShape getParamT() {
        return this.paramT;
    }

    public ParamBeautyGPU getParamF() {
        return this.paramF;
    }

}
