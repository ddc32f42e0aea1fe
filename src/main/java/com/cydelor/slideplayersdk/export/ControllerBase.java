/*
 * Holds the shared state for a slide controller: an application context, a config manager, a
 * compose engine, and the SlideInfo model that subclasses fill. applyConfig copies fps, duration
 * and template size from that model into the engine, and addResParam registers layers in both the
 * engine and the model. Layer indexes come from one counter, so each added layer gets a new
 * number. resInfo is dereferenced without a null check by applyConfig, addResParam and
 * releaseResources, so it must be assigned before any of them runs.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.mediatype.MediaTypes;
import com.cydelor.slideplayersdk.model.RenderParam;
import com.cydelor.slideplayersdk.model.SlideInfo;
import com.cydelor.slideplayersdk.param.ParamConverter;
import com.cydelor.slideplayersdk.param.ResParamBase;
import com.cydelor.slideplayersdk.param.SPTextParam;
import com.cydelor.slideplayersdk.param.SPResParam;

abstract class ControllerBase {

    final Context appContext;
    final SPConfigManager configManager;
    final ComposeEngine displayManager;

    /**
     * Never assigned in this class; it stays null until a subclass sets it.
     */
    SlideInfo resInfo;
    /**
     * Layer index counter; it is pre-incremented, so the first index handed out is 1.
     */
    int frameCount;
    boolean ready;
    boolean prepared;

    ControllerBase(Context context) {
        appContext = context.getApplicationContext();
        configManager = new SPConfigManager();
        displayManager = new ComposeEngine(appContext);
    }

    void applyConfig(boolean useCspCodecIfDisabled) {
        // The engine is reinitialised before the settings below are applied.
        displayManager.reinit(useCspCodecIfDisabled);
        displayManager.setLogLevel(configManager.getLogLevel());
        // fps and lifetime are cast to the types the engine takes; the lifetime is truncated to a
        // long duration.
        displayManager.setFps((float) resInfo.getFps());
        displayManager.setDuration((long) resInfo.getLifetime());
        displayManager.setTemplateSize(resInfo.getWidth(), resInfo.getHeight());
        displayManager.showWatermark(configManager.isShowWatermark());
    }

    void setLogLevel(int level) {
        displayManager.setLogLevel(level);
    }

    void setRenderParam(RenderParam param) {
        displayManager.setWatermark(param);
    }

    boolean isAvailable() {
        return ready;
    }

    SPConfigManager getConfigManager() {
        return configManager;
    }

    SlideInfo getResInfo() {
        return resInfo;
    }

    ComposeEngine getDisplayManager() {
        return displayManager;
    }

    final int nextFrameIndex() {
        return ++frameCount;
    }

    final int addResParam(ResParamBase resParam) {
        int resType = resParam.type;
        // Type 5 is handed to the subclass's addResByType, which chooses its own index. Only types
        // 7, 6 and 2 are added here, and any other type returns -1 without using up an index.
        if (resType == 5) {
            return addResByType(resParam);
        }
        if (resType != 7 && resType != 6
                && resType != 2) {
            return -1; // invalid
        }

        // The index is taken before registration and returned even if registerLayer refuses the
        // layer. In that case nothing is added to resInfo. For example, with the counter at 2, a
        // type 6 param gets index 3.
        int index = nextFrameIndex();
        LayerId layerId = new LayerId(index, resType);
        if (displayManager.registerLayer(layerId)) {
            // Slide Res model
            SlideInfo.SlideLayer slideLayer = resInfo.createLayer(index, MediaTypes.TypeNames.nameFromType(resType), resType, resParam.index);
            resInfo.addLayer(slideLayer);

            // A resource is loaded only for a non-empty path, and any non-zero mode is passed as
            // true.
            if (!TextUtils.isEmpty(resParam.path)) {
                displayManager.loadResource(layerId, resParam.path, resParam.mode != 0);
            }
            SPResParam param = ParamConverter.textParamFromLayer(resParam);
            displayManager.applyParam(param);
            // The text param is sent only for non-null text, so an empty string is still applied.
            if (resParam.text != null) {
                displayManager.applyParam(new SPTextParam().put("layerId", layerId.layerId).put("text", resParam.text));
            }
        }
        return index;
    }

    final void releaseResources() {
        // Nothing is loaded when no filter is set. Otherwise the path is base path, '/', filter:
        // base "/res" and filter "f.json" give "/res/f.json".
        if (!TextUtils.isEmpty(resInfo.getFilter())) {
            String filterPath = resInfo.getBasePath() + '/' + resInfo.getFilter();
            displayManager.loadGlobalFilters(filterPath, prepared);
        }
    }

    abstract void setResParam(SPResParam param);
    abstract void loadRes(String resPath, String resJson, boolean encrypted);
    abstract int addResByType(ResParamBase resParam);
    abstract void initRender();
    abstract void uninitRender();
}
