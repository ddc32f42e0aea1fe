/*
 * Maps an integer parameter type code to a new instance of the matching ParamBase subclass,
 * creating a fresh object on every call.
 */
package com.lanrovo.renderlite.param;

public class ParamFactory {

    // 按参数类型创建对应的参数对象，未知类型返回null
    public static ParamBase create(int type) {
        // Codes 98 and 106 are checked first and return null, the same result as an unlisted code,
        // so callers must handle null even for these values.
        if (type == 98) {
            return null;
        }
        if (type == 106) {
            return null;
        }
        if (type == 105) {
            return new ParamPointList();
        }
        // Two codes share one class here: 117 and 133 both yield a ParamTransform.
        if (type == 117 || type == 133) {
            return new ParamTransform();
        }
        if (type == 108) {
            return new ParamPointGroup();
        }
        if (type == 109) {
            return new ParamMatrix();
        }
        if (type == 111) {
            return new FaceTuneParam();
        }
        if (type == 112) {
            return new ParamStringRes();
        }
        if (type == 104) {
            return new ParamMuscle();
        }
        if (type == 107) {
            return new ParamTextureRes();
        }
        if (type == 113) {
            return new ParamColor();
        }
        if (type == 114) {
            return new ParamStringRes2();
        }
        if (type == 120) {
            return new ParamFilterParams();
        }
        // 124, 125 and 126 all yield a ParamTransBlur, and the object does not record which code
        // was asked for, so a caller that needs it must keep the type itself.
        if (type == 124) {
            return new ParamTransBlur();
        }
        if (type == 125) {
            return new ParamTransBlur();
        }
        if (type == 126) {
            return new ParamTransBlur();
        }
        if(type == 116) {
            return new ParamBeautyGpu();
        }
        if(type == 118) {
            return new ParamFacialShape();
        }
        if(type == 119) {
            return new ParamSticker();
        }
        if(type == 128) {
            return new ParamMakeup();
        }
        if(type == 138) {
            return new ParamWarp();
        }
        if(type == 132) {
            return new ParamBrightness();
        }
        if(type == 134) {
            return new ParamColorAdjust();
        }
        if(type == 135) {
            return new ParamAlphaMix();
        }
        if(type == 136) {
            return new ParamBlurAlphaMix();
        }
        if(type == 137) {
            return new ParamSelector();
        }
        if (type == 139) {
            return new ParamMode();
        }
        if (type == 143) {
            return new ParamMuscleMask();
        }
        if (type == 142) {
            return new ParamGroupScene();
        }
        if (type == 147) {
            return new ParamIdle();
        }
        if (type == 149) {
            return new ParamSpiritMix();
        }

        if (type == 150) {
            return new ParamPointSize();
        }

        // Any code without a branch, for example 100 or 121, falls through to null.
        return null;
    }

}
