/*
 * Reads and writes the engine's face-beauty and face-shape parameter objects by numeric function
 * id. Ids 0 and 1 map to the two face-beauty levels, and ids 2 to 10 map to the shape functions.
 * Both parameter objects are fetched once in the constructor and changed in place. Every change is
 * followed by engine.refreshParam with the matching key, and edits that skip that call have no
 * effect on rendering. Bulk setters take values or defaults from BeautyConfig for the front or
 * back camera, and isAllDefault compares every configured id against BeautyConfig's default
 * progress.
 */
package com.melnetor.selfie.camera;

import com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig;
import com.melnetor.stat.StatApi;
import com.cydelor.common.utils.LogUtil;

public class BeautyAdjuster {

    private final RenderParamHost engine;
    /**
     * Mutable object owned by the engine; its key is kept so refreshParam can be told which
     * parameter changed.
     */
    private final com.cydelor.render.param.ParamFaceBeauty  faceParam;
    private final int             faceParamKey;
    private final com.cydelor.render.param.ParamFaceShape shapeParam;
    private final int             shapeParamKey;

    public BeautyAdjuster(RenderParamHost engine) {
        this.engine = engine;
        faceParamKey = engine.getNativeId(116);
        faceParam = (com.cydelor.render.param.ParamFaceBeauty) engine.getParam(faceParamKey);
        shapeParamKey = engine.getNativeId(118);
        shapeParam = (com.cydelor.render.param.ParamFaceShape) engine.getParam(shapeParamKey);
        // A missing shape parameter is only logged; construction still succeeds and shapeParam
        // stays null.
        if (shapeParam == null) {
            StatApi.onFirebaseLog("shape=" + shapeParamKey );
        }
    }

    /**
     * Only ids 0 and 1 are handled; other ids return before the refresh. Id 0 has a floor of 0.01,
     * so 0 and 0.005 both store 0.01, while 0.3 stores 0.3.
     */
    private void setBeautyValue(int function, float value) {
        switch (function) {
            case 0:
                // force at least 0.01
                if (value <= 0.01f) {
                    faceParam.primaryLevel = 0.01f;
                } else {
                    faceParam.primaryLevel = value;
                }
                break;
            case 1:
                faceParam.secondaryLevel = value;
                break;
            default:
                return;
        }

        engine.refreshParam(faceParamKey);
    }

    /**
     * Ids 0 and 1 return the float level times 100, truncated, so 0.456 gives 45. Ids 2 to 5 and
     * 10 return the shape getter's value directly. Ids 6 to 9 pass through
     * BeautyConfig.toProgress. Unknown ids return 0.
     */
    public int getBeautyValue(int function) {
        float value = 0f;
        if (shapeParam == null && function >= 2 && function <= 10) {
            return 0;
        }
        switch (function) {
            case 0:
                value = faceParam.primaryLevel;
                break;
            case 1:
                value = faceParam.secondaryLevel;
                break;

            case 2:
                return shapeParam.getFunction2Value();
            case 3:
                return shapeParam.getFunction3Value();
            case 4:
                return shapeParam.getFunction4Value();
            case 5:
                return shapeParam.getFunction5Value();
            case 6:
                return com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.toProgress(shapeParam.getFunction6Value());
            case 7:
                return com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.toProgress(shapeParam.getFunction7Value());
            case 8:
                return com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.toProgress(shapeParam.getFunction8Value());
            case 9:
                return com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.toProgress(shapeParam.getFunction9Value());
            case 10:
                return shapeParam.getFunction10Value();
            default:
                return 0;
        }

        return (int) (value * 100);
    }

    com.cydelor.render.param.ParamFaceBeauty getFaceParam() {
        return faceParam;
    }

    /**
     * Ids 0 and 1 refresh the face key inside setBeautyValue, and because needRefresh stays true
     * the shape key is refreshed as well. Unknown ids are logged and refresh nothing. The value
     * for ids 0 and 1 is stored as a raw level, while getBeautyValue returns it times 100.
     */
    public void setBeautyParam(int function, float value) {
        boolean needRefresh = true;

        if (shapeParam == null && function >= 2 && function <= 10) {
            return;
        }
        switch (function) {
            case 0:
            case 1:
                setBeautyValue(function, value);
                break;
            case 2:
                shapeParam.setFunction2Value(value);
                break;

            case 3:
                shapeParam.setFunction3Value(value);
                break;

            case 4:
                shapeParam.setFunction4Value(value);
                break;

            case 5:
                shapeParam.setFunction5Value(value);
                break;

            case 6:
                shapeParam.setFunction6Value(value);
                break;

            case 7:
                shapeParam.setFunction7Value(value);
                break;

            case 8:
                shapeParam.setFunction8Value(value);
                break;

            case 9:
                shapeParam.setFunction9Value(value);
                break;

            case 10:
                shapeParam.setFunction10Value(value);
                break;

            default:
                LogUtil.d("BeautySnippet", "Function not found. function id=" + function);
                needRefresh = false;
                break;
        }

        if (needRefresh) {
            engine.refreshParam(shapeParamKey);
        }
    }

    /**
     * Copies both levels from src and refreshes once afterwards.
     */
    void copyFaceParam(final com.cydelor.render.param.ParamFaceBeauty src) {
        faceParam.secondaryLevel = src.secondaryLevel;
        faceParam.primaryLevel = src.primaryLevel;
        engine.refreshParam(faceParamKey);
    }

    /**
     * Copies the nine level fields firstLevel to ninthLevel, then refreshes the shape key once.
     */
    void copyShapeParam(final com.cydelor.render.param.ParamFaceShape src) {
        if (shapeParam == null) {
            return;
        }
        shapeParam.firstLevel = src.firstLevel;
        shapeParam.secondLevel = src.secondLevel;
        shapeParam.thirdLevel = src.thirdLevel;
        shapeParam.fourthLevel = src.fourthLevel;
        shapeParam.fifthLevel = src.fifthLevel;
        shapeParam.sixthLevel = src.sixthLevel;
        shapeParam.seventhLevel = src.seventhLevel;
        shapeParam.eighthLevel = src.eighthLevel;
        shapeParam.ninthLevel = src.ninthLevel;
        engine.refreshParam(shapeParamKey);
    }

    /**
     * Shape ids 2 to 10 are written and refreshed first, then face ids 0 and 1. primaryLevel is
     * assigned directly here, so setBeautyValue's 0.01 floor is not applied.
     */
    public void setAllBeauty(boolean isBack){
        if (shapeParam != null) {
            shapeParam.setFunction2Value(BeautyConfig.getBeautyValue(isBack,2));
            shapeParam.setFunction3Value(BeautyConfig.getBeautyValue(isBack,3));
            shapeParam.setFunction4Value(BeautyConfig.getBeautyValue(isBack,4));
            shapeParam.setFunction5Value(BeautyConfig.getBeautyValue(isBack,5));
            shapeParam.setFunction6Value(BeautyConfig.getBeautyValue(isBack,6));
            shapeParam.setFunction7Value(BeautyConfig.getBeautyValue(isBack,7));
            shapeParam.setFunction8Value(BeautyConfig.getBeautyValue(isBack,8));
            shapeParam.setFunction9Value(BeautyConfig.getBeautyValue(isBack,9));
            shapeParam.setFunction10Value(BeautyConfig.getBeautyValue(isBack,10));
            engine.refreshParam(shapeParamKey);
        }

        faceParam.primaryLevel = BeautyConfig.getBeautyValue(isBack,0);
        faceParam.secondaryLevel = BeautyConfig.getBeautyValue(isBack,1);
        engine.refreshParam(faceParamKey);
    }

    /**
     * Compares the current progress from getBeautyValue with BeautyConfig's default progress for
     * the same camera side and id.
     */
    public boolean isBeautyMatch(boolean isBack, int funType) {
        int v = getBeautyValue(funType);
        int v2 = BeautyConfig.getDefaultProgress(isBack,funType);
        return v == v2;
    }

    com.cydelor.render.param.ParamFaceShape getShapeParam() {
        return shapeParam;
    }

    /**
     * Stops at the first id that differs from its default; an empty functionIds array yields true.
     */
    public boolean isAllDefault(boolean isBack){
        int[] ids = com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.functionIds;
        for (int id : ids) {
            if (!isBeautyMatch(isBack,id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same order and refresh pattern as setAllBeauty, but with BeautyConfig default values; the
     * 0.01 floor on primaryLevel is also bypassed here.
     */
    public void resetBeauty(boolean isBack) {
        if (shapeParam != null) {
            shapeParam.setFunction2Value(BeautyConfig.getDefaultValue(isBack, 2));
            shapeParam.setFunction3Value(BeautyConfig.getDefaultValue(isBack, 3));
            shapeParam.setFunction4Value(BeautyConfig.getDefaultValue(isBack,4));
            shapeParam.setFunction5Value(BeautyConfig.getDefaultValue(isBack,5));
            shapeParam.setFunction6Value(BeautyConfig.getDefaultValue(isBack,6));
            shapeParam.setFunction7Value(BeautyConfig.getDefaultValue(isBack,7));
            shapeParam.setFunction8Value(BeautyConfig.getDefaultValue(isBack,8));
            shapeParam.setFunction9Value(BeautyConfig.getDefaultValue(isBack,9));
            shapeParam.setFunction10Value(BeautyConfig.getDefaultValue(isBack,10));
            engine.refreshParam(shapeParamKey);
        }

        faceParam.primaryLevel = BeautyConfig.getDefaultValue(isBack,0);
        faceParam.secondaryLevel = BeautyConfig.getDefaultValue(isBack,1);
        engine.refreshParam(faceParamKey);
    }
}
