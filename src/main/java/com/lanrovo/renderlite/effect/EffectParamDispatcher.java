/*
 * Routes a tool's parameter object to the matching NativePlayer calls in two passes, chosen by
 * applyParams: a parameter pass that pushes values and loads resources, and a render pass that
 * selects the tool and draws. apply picks a handler by the numeric toolId.tool and passes
 * toolId.content on as the native tool id. Most handlers cast the ParamBase to the concrete type
 * they expect, so a mismatched non-null param throws ClassCastException. Handlers read and then
 * clear one-shot flags on the shared param object, chiefly resUpdated, so a resource is reloaded
 * only once after it changes. The paused field suppresses drawing and some one-shot sticker
 * commands, and player must be assigned before any call.
 */
package com.lanrovo.renderlite.effect;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.lanrovo.renderlite.constant.ToolIds.ToolId;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.lanrovo.renderlite.param.ParamAlphaMix;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamBeautyGpu;
import com.lanrovo.renderlite.param.ParamBlurAlphaMix;
import com.lanrovo.renderlite.param.ParamBrightness;
import com.lanrovo.renderlite.param.ParamColor;
import com.lanrovo.renderlite.param.ParamColorAdjust;
import com.lanrovo.renderlite.param.ParamFacialShape;
import com.lanrovo.renderlite.param.ParamFilterParams;
import com.lanrovo.renderlite.param.ParamGroupScene;
import com.lanrovo.renderlite.param.ParamIdle;
import com.lanrovo.renderlite.param.ParamMakeup;
import com.lanrovo.renderlite.param.ParamMakeup.ItemInfo;
import com.lanrovo.renderlite.param.ParamMakeup.LayerInfo;
import com.lanrovo.renderlite.param.ParamMatrix;
import com.lanrovo.renderlite.param.ParamMode;
import com.lanrovo.renderlite.param.ParamMuscle;
import com.lanrovo.renderlite.param.ParamMuscleMask;
import com.lanrovo.renderlite.param.ParamPointGroup;
import com.lanrovo.renderlite.param.ParamPointList;
import com.lanrovo.renderlite.param.ParamPointSize;
import com.lanrovo.renderlite.param.ParamSelector;
import com.lanrovo.renderlite.param.ParamSpiritMix;
import com.lanrovo.renderlite.param.ParamStringRes;
import com.lanrovo.renderlite.param.ParamStringRes2;
import com.lanrovo.renderlite.param.ParamSticker;
import com.lanrovo.renderlite.param.ParamTextureRes;
import com.lanrovo.renderlite.param.ParamTransBlur;
import com.lanrovo.renderlite.param.ParamTransform;
import com.lanrovo.renderlite.param.ParamWarp;
import com.lanrovo.renderlite.param.FaceTuneParam;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 按工具类型将参数分发到 NativePlayer
 */
final class EffectParamDispatcher {
    /**
     * Log tag shared by every handler's Logger and Log calls.
     */
    private static final String TAG = "EffectProcessor";

    /**
     * Native renderer that receives every parameter and draw call. It is used without null checks,
     * so it must be assigned before apply runs.
     */
    NativePlayer player;
    /**
     * When true, render passes skip useTool2/drawContent, and sticker handlers hold back their
     * play/pause and show-index commands. Parameter pushes mostly still happen while paused.
     */
    boolean paused;

    /**
     * @param applyParams
     *         是否应用参数, 若否,则执行渲染
     */
    void apply(ToolId toolId, ParamBase param, boolean applyParams) {
        // A null tool id does nothing in either pass.
        if (toolId == null) {
            return;
        }
        // Returns early only when param is non-null, not paused, and marked dirty. A null param,
        // or any param while paused, falls through to the handler regardless of dirty.
        if (!(param == null || paused) && param.dirty) {
            return;
        }
        // Dispatch on the numeric tool code; the handler receives toolId.content, not toolId.tool,
        // as the id sent to the player. A code matching no branch falls off the chain and nothing
        // happens.
        if (toolId.tool == 98) {
            drawTool(toolId.content, applyParams);
        } else if (toolId.tool == 106) {
            drawToolBypass(toolId.content, applyParams);
        } else if (toolId.tool == 105) {
            applyTaller(toolId.content, param, applyParams);
        } else if (toolId.tool == 117 || toolId.tool == 133) {
            applyDeform(toolId.content, param, applyParams);
        } else if (toolId.tool == 108) {
            applyBulge(toolId.content, param, applyParams);
        } else if (toolId.tool == 109) {
            applyDistort(toolId.content, param, applyParams);
        } else if (toolId.tool == 104) {
            applyMuscle(toolId.content, param, applyParams);
        } else if (toolId.tool == 143) {
            applyNewFitness(toolId.content, param, applyParams);
        } else if (toolId.tool == 112) {
            applySkinColor(toolId.content, param, applyParams);
        } else if (toolId.tool == 113) {
            applyGlitter(toolId.content, param, applyParams);
        } else if (toolId.tool == 114) {
            applyHalo(toolId.content, param, applyParams);
        } else if (toolId.tool == 120) {
            applyAmbience(toolId.content, param, applyParams);
        } else if (toolId.tool == 124) {
            // Codes 124, 125 and 126 all share the same transition handler; only the content id
            // passed along differs.
            applyTransition(toolId.content, param, applyParams);
        } else if (toolId.tool == 125) {
            applyTransition(toolId.content, param, applyParams);
        } else if (toolId.tool == 126) {
            applyTransition(toolId.content, param, applyParams);
        } else if (toolId.tool == 111) {
            applyFaceTune(toolId.content, param, applyParams);
        } else if (toolId.tool == 116) {
            applyBeautyGpu(toolId.content, param, applyParams);
        } else if (toolId.tool == 118) {
            applyFacialShape(toolId.content, param, applyParams);
        } else if (toolId.tool == 119) {
            applySticker(toolId.content, param, applyParams);
        } else if (toolId.tool == 128) {
            applyMakeup(toolId.content, param, applyParams);
        } else if (toolId.tool == 147) {
            applyResourceOnly(toolId.content, param, applyParams);
        } else if (toolId.tool == 142) {
            applyStickerOverlay(toolId.content, param, applyParams);
        } else if (toolId.tool == 107) {
            applyFilter(toolId.content, param, applyParams);
        } else if (toolId.tool == 132) {
            applyBrightness(toolId.content, param, applyParams);
        } else if (toolId.tool == 134) {
            applyColorAdjust(toolId.content, param, applyParams);
        } else if (toolId.tool == 135) {
            applyAlphaMix(toolId.content, param, applyParams);
        } else if (toolId.tool == 136) {
            applyBlurAlphaMix(toolId.content, param, applyParams);
        } else if (toolId.tool == 137) {
            applyBackground(toolId.content, param, applyParams);
        } else if (toolId.tool == 139) {
            applyHalfStretch(toolId.content, param, applyParams);
        } else if (toolId.tool == 138) {
            applyMagicMirror(toolId.content, param, applyParams);
        } else if (toolId.tool == 149) {
            applyDispersion(toolId.content, param, applyParams);
        } else if (toolId.tool == 150) {
            applyParticle(toolId.content, param, applyParams);
        }
    }

    /**
     * Ignores any param and acts only in the render pass: selects the tool, then draws, unless
     * paused.
     */
    private void drawTool(int tool, boolean applyParams) {
        if (applyParams) {
            return;
        }
        if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Same steps as drawTool; a separate code (106) routes here.
     */
    private void drawToolBypass(int tool, boolean applyParams) {
        if (applyParams) {
            return;
        }
        if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Acts only in the render pass, where it both sets parameters and draws. Each float[] entry
     * yields one useTool2/setParamTaller2/drawContent round, so three entries produce three draws.
     * Each array must hold at least three values.
     */
    private void applyTaller(int tool, ParamBase paramBase, boolean applyParams) {
        if (applyParams || paramBase == null) {
            return;
        }
        List<float[]> param = ((ParamPointList) paramBase).items;
        // With no items the content is still drawn once, without selecting the tool, so the frame
        // is not left blank.
        if (param == null || param.isEmpty()) {
            player.drawContent();
            return;
        }
        // Iterates over a snapshot copy, so changes made to items while drawing do not disturb the
        // loop.
        List<float[]> gLUserTuningParamList = new ArrayList<>(param);
        for (float[] floats : gLUserTuningParamList) {
            Logger.d(TAG, "taller param : " + floats[0] + " , " + floats[1]
                    + " , " + floats[2]);
            player.useTool2(tool);
            player.setParamTaller2(tool, floats[0], floats[1], floats[2]);
            player.drawContent();
        }
    }

    /**
     * Parameter pass pushes enabled, type, mode, rotate and the offset coordinates; render pass
     * selects and draws unless paused.
     */
    private void applyDeform(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null) {
            return;
        }
        ParamTransform deform = (ParamTransform) paramBase;
        if (applyParams) {
            // deform.offset is dereferenced here and on the next line, so it must be non-null
            // whenever the parameter pass runs.
            Logger.d(TAG, "deform param radius: " + deform.rotate + " ,deform.offset: " + deform.offset.toString());
            player.setParamDeform(tool,deform.enabled,deform.type,deform.mode,deform.rotate,deform.offset.x, deform.offset.y);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Same per-entry draw loop as applyTaller, but each entry must carry four floats for
     * setParamBulge2. It acts only in the render pass.
     */
    private void applyBulge(int tool, ParamBase paramBase, boolean applyParams) {
        if (applyParams || paramBase == null) {
            return;
        }

        List<float[]> param = ((ParamPointGroup) paramBase).items;
        // An empty or null point group still produces one draw without selecting the tool.
        if (param == null || param.isEmpty()) {
            player.drawContent();
            return;
        }

        List<float[]> gLUserTuningParamList = new ArrayList<>(param);
        for (float[] floats : gLUserTuningParamList) {
            player.useTool2(tool);
            player.setParamBulge2(tool, floats[0], floats[1], floats[2], floats[3]);
            player.drawContent();
        }
    }

    /**
     * Parameter pass sends strength together with the matrix; render pass selects and draws unless
     * paused.
     */
    private void applyDistort(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase) {
            return;
        }

        ParamMatrix param = (ParamMatrix) paramBase;
        if (applyParams) {
            player.setParamDistort2(tool, param.strength,param.matrix);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * The muscle resource is loaded before the fitness parameters, so the vertex corners apply to
     * the newly loaded resource.
     */
    private void applyMuscle(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase) {
            return;
        }

        ParamMuscle param = (ParamMuscle) paramBase;
        if (applyParams) {
            Logger.log(TAG, "muscle param : " + param.toString());

            if (applyParams && param.resUpdated) {
                player.setResourceParam(tool, param.resPath, true, param.encrypted);
                // Clearing the flag makes later parameter passes skip the reload until the param
                // marks its resource changed again.
                param.resUpdated = false;
            }

            player.setParamFitness2(tool,param.alpha,param.getVertexCorner());
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Like applyMuscle, but it loads a resource and a mask path together, and it adds mode and
     * flip to the parameter call.
     */
    private void applyNewFitness(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase) {
            return;
        }
        ParamMuscleMask param = (ParamMuscleMask) paramBase;
        if (applyParams) {
            // setResource22 receives both resPath and maskPath, and the flag is cleared so the
            // pair loads once per change.
            if (applyParams && param.resUpdated) {
                player.setResource22(tool, param.resPath, param.maskPath, true, param.encrypted);
                param.resUpdated = false;
            }
            player.setParamNewFitness2(tool, param.alpha, param.getVertexCorner(), param.mode, param.flip);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Default-valued params are skipped in both passes, so a tool at its defaults is neither
     * configured nor drawn.
     */
    private void applySkinColor(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase || paramBase.isDefault()) {
            return;
        }

        ParamStringRes param = (ParamStringRes) paramBase;
        if (applyParams) {
            Logger.log(TAG, "skinColor param res : " + param.resPath + " encrypt: " + param.encrypted);
            Logger.log(TAG, "skinColor param action: " + param.mode + " size: "
                    + param.size + " alpha: " + param.offsetX + " centerX: " + param.offsetY
                    + " centerY: " + param.scaleX);

            // On a resource change, the brush text is set first and then the resource is loaded,
            // before the brush parameters below are sent.
            if (param.resUpdated) {
                player.setMaskBrush2(tool, param.text, false);
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }
            // Fields are passed by position: mode, size, offsetX, offsetY and scaleX become the
            // brush arguments, and scaleY becomes the mask alpha on the next line.
            player.setParamMaskBrush2(tool,param.enabled, param.mode, param.size, param.offsetX, param.offsetY, param.scaleX);
            player.setMaskAlpha2(tool,param.scaleY);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Uses the same mask-brush sequence as applySkinColor, followed by an RGB colour for the
     * glitter.
     */
    private void applyGlitter(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase || paramBase.isDefault()) {
            return;
        }

        ParamColor param = (ParamColor) paramBase;
        if (applyParams) {
            Logger.log(TAG, "glitter param res : " + param.resPath + " encrypt: " + param.encrypted);
            Logger.log(TAG, "glitter param action: " + param.mode + " size: "
                    + param.size + " alpha: " + param.offsetX + " centerX: " + param.offsetY
                    + " centerY: " + param.scaleX);

            if (param.resUpdated) {
                player.setMaskBrush2(tool, param.text, false);
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }
            player.setParamMaskBrush2(tool,param.enabled, param.mode, param.size, param.offsetX, param.offsetY, param.scaleX);
            player.setMaskAlpha2(tool,param.scaleY);
            // The colour is sent after the brush and alpha, on every parameter pass, not only when
            // the resource changes.
            player.setPartParamGlitter(tool,param.red, param.green, param.blue);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Same mask-brush sequence as applySkinColor, with a ParamStringRes2 as the source.
     */
    private void applyHalo(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase || paramBase.isDefault()) {
            return;
        }

        ParamStringRes2 param = (ParamStringRes2) paramBase;
        if (applyParams) {
            Logger.log(TAG, "halo param res : " + param.resPath + " encrypt: " + param.encrypted);
            Logger.log(TAG, "halo param action: " + param.mode + " size: "
                    + param.size + " alpha: " + param.offsetX + " centerX: " + param.offsetY
                    + " centerY: " + param.scaleX);

            if (param.resUpdated) {
                player.setMaskBrush2(tool, param.text, false);
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }
            player.setParamMaskBrush2(tool,param.enabled, param.mode, param.size, param.offsetX, param.offsetY, param.scaleX);
            player.setMaskAlpha2(tool,param.scaleY);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /*环境属性控制,环境展示与使用*/
    private void applyAmbience(int tool, ParamBase paramBase, boolean applyParams) {
        // No isDefault check here, so default-valued ambience params are still pushed and drawn.
        if (null == paramBase){
            return;
        }
        ParamFilterParams param = (ParamFilterParams) paramBase;
        if (applyParams) {
            Logger.log(TAG, "ambient param res : " + param.path + " encrypt: " + param.encrypted);
            Logger.log(TAG, "ambient param rotate: " + param.x + " scale: "
                    + param.scale + " transX: " + param.y + " transY: " + param.rotation);

            if (param.resUpdated) {
                player.setResourceParam(tool, param.path,true, param.encrypted);
                param.resUpdated = false;
            }

            // Arguments are x, scale, y and rotation, in that order, every parameter pass.
            player.setParamAmbience2(tool,param.x, param.scale, param.y, param.rotation);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /*设置径向虚化参数*/
    private void applyTransition(int tool, ParamBase paramBase, boolean applyParams) {
        // Default params skip both passes.
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }
        ParamTransBlur transBlur = (ParamTransBlur) paramBase;
        if (applyParams) {
            Logger.log(TAG, "transblur param  param: " + transBlur.toString());
            // Radii are scaled by 1/imageAspect only for wide images. For example, imageAspect 2
            // gives ratio 0.5, so innerRadius 0.4 is sent as 0.2. Any aspect of 1 or less leaves
            // the radii unchanged.
            float ratio = 1;
            if (transBlur.imageAspect > 1) {
                ratio = 1 / transBlur.imageAspect;
            }
            player.setParamTransition2(tool,transBlur.shapeType, transBlur.action
                , transBlur.center.x, transBlur.center.y, transBlur.rotate
                , transBlur.innerRadius * ratio, transBlur.diffRadius * ratio, transBlur.strength);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Parameter pass forwards the params array and strength as they are; render pass selects and
     * draws unless paused.
     */
    private void applyFaceTune(int tool, ParamBase paramBase, boolean applyParams) {
        if (null == paramBase) {
            return;
        }

        FaceTuneParam tuneParam = (FaceTuneParam) paramBase;
        if (applyParams) {
            player.setParamFaceTune2(tool, tuneParam.params, tuneParam.strength);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Parameter pass sends beauty strength, white strength and the whole-image whiten value.
     */
    private void applyBeautyGpu(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamBeautyGpu param = (ParamBeautyGpu) paramBase;
        if (applyParams) {
            Logger.log(TAG, "GPUBeauty param  param: " + param.toString());
            player.setParamBeautyGPU2(tool,param.beautyStrength, param.whiteStrength, param.wholeImageWhiten);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * All nine shape levels go in a single call, so every level is resent whenever any of them
     * changes.
     */
    private void applyFacialShape(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamFacialShape param = (ParamFacialShape) paramBase;
        if (applyParams) {
            Logger.log(TAG, "FacialShape param  param: " + param.toString());
            player.setParamGpuFacialShape2(tool,param.faceSmallLevel,param.eyeEnlargeLevel
                ,param.eyeSlantLevel, param.faceShortLevel,param.noseNarrowLevel
                ,param.noseLongLevel, param.foreHeadLevel ,param.mouthSizeLevel
                ,param.smileLevel);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * The resource reloads once per change. The play/pause and show-index commands are one-shot
     * and are sent only when not paused.
     */
    private void applySticker(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamSticker param = (ParamSticker) paramBase;
        if (applyParams) {
            Logger.log(TAG, "sticker param  param: " + param.toString());
            if (param.resUpdated) {
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }

            if (!paused) {
                // hasMask acts as a pending play/pause request carrying hasFlip. It is cleared
                // once sent; while paused it stays set until a later unpaused pass.
                if (param.hasMask) {
                    player.setStkPlayPause2(tool,param.hasFlip);
                    param.hasMask = false;
                }
                // Pending show indices are sent once and then nulled. While paused they wait for
                // the next unpaused parameter pass.
                if (param.points != null) {
                    player.setStkShowIndex2(tool,param.points);
                    param.points = null;
                }
            }
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Same one-shot sticker handling as applySticker, plus an overlay index. While paused it sends
     * the point size instead, and it sets strength on every parameter pass.
     */
    private void applyStickerOverlay(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamGroupScene param = (ParamGroupScene) paramBase;
        if (applyParams) {
            Logger.log(TAG, "sticker param  param: " + param.toString());
            if (param.resUpdated) {
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }

            if (!paused) {
                if (param.hasMask) {
                    player.setStkPlayPause2(tool,param.hasFlip);
                    param.hasMask = false;
                }
                if (param.points != null) {
                    player.setStkShowIndex2(tool,param.points);
                    param.points = null;
                }
                // A non-null id is a pending overlay selection; it is sent once and then nulled.
                if (param.id != null) {
                    player.setOverlayShowIndex2(tool,param.id);
                    param.id = null;
                }
            } else {
                // Only reached while paused; none of the pending one-shot commands are consumed on
                // this path.
                player.setParticlePointCtrlParam2(tool,param.pointSize);
            }
            player.setGroupSceneStrength2(tool,param.strength);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * After a resource change every item is resent; otherwise only the selected items are sent.
     * The layer chain is then pushed.
     */
    private void applyMakeup(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamMakeup param = (ParamMakeup) paramBase;
        if (applyParams) {
            Logger.log(TAG, "doMakeup param  param: " + param.toString());
            Set<ItemInfo> items;
            if (param.resUpdated) {
                items = param.getItems();
            } else {
                items = param.getSelected();
            }
            // A null item set returns before the layer chain, and resUpdated stays true, so the
            // next pass retries with the full set.
            if (items == null) {
                return;
            }
            for (ItemInfo info: items) {
                player.setParamMakeup2(tool,info.itemId, info.scale, info.name,info.enabled
                    , param.encrypted, info.rect.left, info.rect.top, info.rect.width()
                    , info.rect.height());
                // Each item is sent with its enabled value once, then cleared. A later pass
                // resends it with enabled false unless something sets it again.
                info.enabled = false;
            }
            // resUpdated is passed as a value and cleared only afterwards, so the layer chain sees
            // the flag from before this pass.
            applyMakeupNode(tool, param.getLastLayer(), param.resUpdated, param.encrypted);
            param.resUpdated = false;
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    @Deprecated
    private void applyMakeupNode(int tool, LayerInfo node, boolean resUpdated, boolean encrypt) {
        if (node == null) {
            return;
        }
        // Selects the tool only when not paused, but the layer parameters are sent either way.
        if (!paused) {
            player.useTool2(tool);
        }
        player.setParamMakeup2(tool,node.layerId, node.scale, node.name,resUpdated
            , encrypt, node.rect.left, node.rect.top, node.rect.width(), node.rect.height());
        if (node.parent != null) {
            applyMakeupNode(tool, node.parent, resUpdated, encrypt);
        }
    }

    /**
     * The resource reloads once per change. A pending extra filter parameter is sent once, and
     * strength is sent on every parameter pass.
     */
    private void applyFilter(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamTextureRes param = (ParamTextureRes) paramBase;
        if (applyParams) {
            Logger.log(TAG, "filter param res : " + param.path + " encrypt: " + param.encrypted);

            if (param.resUpdated) {
                player.setResourceParam(tool, param.path,true, param.encrypted);
                param.resUpdated = false;
            }

            // 选择新的滤镜后, 或即使不更新资源, 也要更新Filter参数
            if (param.extra != null) {
                // extra pairs a target parameter name with its value; the value's runtime type
                // picks the player call.
                String target = param.extra.first;
                Object source = param.extra.second;
                if (source instanceof Bitmap) {
                    player.setFilterParamBmp(tool, target, (Bitmap) source);
                } else if (source instanceof float[]) {
                    player.setFilterParamFltP(tool, target, (float[]) source);
                } else {
                    // Any extra value other than a Bitmap or float[] aborts the pass with a
                    // RuntimeException, before strength is set and before extra is cleared.
                    throw new RuntimeException("Unsupport");
                }
                // Clearing extra makes the target parameter a one-shot upload.
                param.extra = null;
            }
            player.setFilterStrength2(tool, param.ratio);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /*只有res的resParam*/
    private void applyResourceOnly(int tool, ParamBase paramBase, boolean applyParams) {
        // No isDefault check. The resource path comes from param.text, and nothing else is sent in
        // the parameter pass.
        if (null == paramBase) {
            return;
        }

        ParamIdle param = (ParamIdle) paramBase;
        if (applyParams) {
            if (param.resUpdated) {
                player.setResourceParam(tool, param.text,true, param.encrypted);
                param.resUpdated = false;
            }
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    private void applyBrightness(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamBrightness param = (ParamBrightness) paramBase;
        if (applyParams) {
            Logger.log(TAG, "doBrightNess param  param: " + param.toString());
            player.setBrightNess2(tool,param.strength);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    private void applyColorAdjust(int tool, ParamBase paramBase, boolean applyParams) {

        // Default adjustments skip both passes.
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamColorAdjust param = (ParamColorAdjust) paramBase;
        if (applyParams) {
            // Only adjust types 2 and 8 load a fixed bundled asset; any other type just clears the
            // flag.
            if (param.resUpdated) {
                // 2: 暗角
                if (param.adjustType == 2) {
                    Logger.log(TAG, "load vignette res adjusts/vignette/vignette.webp");
                    // The last argument is false for this asset but true for the texture asset
                    // below.
                    player.setResourceParam(tool, "adjusts/vignette/vignette.webp",true, false);
                }
                // 8: 纹理
                if (param.adjustType == 8) {
                    Logger.log(TAG, "load texture res adjusts/texture/noise.jpg");
                    player.setResourceParam(tool, "adjusts/texture/noise.jpg",true, true);
                }
                param.resUpdated = false;
            }
            Logger.log(TAG, "doColorAdjust param  param: " + param.toString());
            // Type and adjusted value are sent on every parameter pass, after any resource load.
            player.setParamColorAdjust2(tool,param.adjustType, param.getAdjustedValue());
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Parameter pass loads a mask from a path. The render pass instead turns an in-memory mask
     * bitmap into a texture before drawing.
     */
    private void applyAlphaMix(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamAlphaMix paramAlphaMix = (ParamAlphaMix) paramBase;

        if (applyParams) {
            // Loads only when maskPath is non-empty and marked changed. The parameter pass then
            // returns without drawing.
            if (!TextUtils.isEmpty(paramAlphaMix.maskPath) && paramAlphaMix.resUpdated) {
                Logger.log(TAG, "doAlphaMix param  param: " + paramAlphaMix.toString());
                player.setResourceParam(tool, paramAlphaMix.maskPath,true, paramAlphaMix.encrypted);
                paramAlphaMix.resUpdated = false;
            }
            return;
        }
        int targetImage;

        // The bitmap texture is built during the render pass and runs even while paused, since the
        // paused check comes after it.
        if (paramAlphaMix.maskBitmap != null && paramAlphaMix.resUpdated) {
            Logger.log(TAG, "doAlphaMix param  param: " + paramAlphaMix.toString());
            targetImage = TextureUtils.createBitmapTextureAndRecycle(paramAlphaMix.maskBitmap,false);
            Logger.log(TAG, "doAlphaMix current thread: " + Thread.currentThread() + " texId: "
                    + targetImage);
            // The new texture id is passed along with the bitmap's size, and the flag is cleared
            // so the upload happens once per change.
            player.setResourceTex2(tool, targetImage, paramAlphaMix.maskBitmap.getWidth()
                , paramAlphaMix.maskBitmap.getHeight(), true);
            paramAlphaMix.resUpdated = false;
        }

        if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Parameter pass only sets the blur radius. Mask texture upload and drawing happen in the
     * render pass.
     */
    private void applyBlurAlphaMix(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamBlurAlphaMix paramAlphaMix = (ParamBlurAlphaMix) paramBase;
        if (applyParams) {
            player.setParamBlurAlphaMix2(tool,paramAlphaMix.blurRadius);
            return;
        }

        if (paramAlphaMix.resUpdated) {
            // Cleared before the upload, so a failure in the texture calls below does not cause
            // repeated attempts.
            paramAlphaMix.resUpdated = false;
            Bitmap mask = paramAlphaMix.maskBitmap;
            if (mask == null || mask.isRecycled()) {
                // With no usable bitmap, texture 0 with size 0×0 is sent in place of the mask.
                player.setResourceTex2(tool, 0, 0, 0, true);
            } else {
                // 已有可用纹理则复用, 否则新建
                if (paramAlphaMix.maskTexture != 0 && TextureUtils.isTexture(paramAlphaMix.maskTexture)) {
                    TextureUtils.loadBitmap(mask, paramAlphaMix.maskTexture);
                } else {
                    paramAlphaMix.maskTexture = TextureUtils.createBitmapTexture(mask);
                }
                player.setResourceTex2(tool, paramAlphaMix.maskTexture, mask.getWidth(), mask.getHeight(), true);
            }
        }

        if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    private void applyBackground(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamSelector param = (ParamSelector) paramBase;
        if (applyParams) {
            // Value 5 loads a fixed bundled texture. The flag is cleared only in that case, so for
            // other values resUpdated stays true.
            if (param.resUpdated && param.value == 5 /*glass mask*/) {
                Logger.log(TAG, "load glass res background/tex16.png");
                player.setResourceParam(tool, "background/tex16.png",true, false);
                param.resUpdated = false;
            }
            Logger.log(TAG, "doBackground paramparam: " + param.toString());
            // Selector value and index are sent on every parameter pass.
            player.setParamBackground2(tool,param.value, param.index);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Parameter pass sends only the mode; render pass selects and draws unless paused.
     */
    private void applyHalfStretch(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamMode param = (ParamMode) paramBase;
        if (applyParams) {
            player.setParamHalfStretch2(tool,param.mode);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    private void applyMagicMirror(int tool, ParamBase paramBase, boolean applyParams) {
        // Never draws: the render pass returns at once, and the parameter pass only reloads the
        // resource.
        if (!applyParams) {
            return;
        }

        ParamWarp param = (ParamWarp) paramBase;
        // The null check follows the cast; a null param casts without error and is then skipped
        // here.
        if (param != null && !param.isDefault()) {
            if (param.resUpdated) {
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                // Reads index 0 of pointsX, pointsY and offsetX, so each array must be non-empty
                // when the resource reloads.
                Log.d(TAG, "doMagicMirror: " + param.pointsX[0] + ", " + param.pointsY[0] + ", " + param.offsetX[0]);
                param.resUpdated = false;
            }
        }
    }

    private void applyDispersion(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamSpiritMix param = (ParamSpiritMix) paramBase;
        if (applyParams) {
            if (param.resUpdated) {
                // The four picture paths are set together once per change, before the dispersion
                // parameters.
                player.setDispersionPathSet(tool,param.originalPic, param.maskPic, param.backgroundPic, param.spiritPic);
                param.resUpdated = false;
            }
            // Strength, sizes, anchor, alpha, source dimensions and flip are sent on every
            // parameter pass.
            player.setDispersionParam2(tool,param.strength, param.pointSize
                , param.spiritDivide, param.anchor.x, param.anchor.y
                , param.alpha, param.sourceWidth, param.sourceHeight, param.flipped);
        } else if (!paused) {
            player.useTool2(tool);
            player.drawContent();
        }
    }

    /**
     * Has no render branch: only the parameter pass does anything, so no draw is issued for this
     * tool here.
     */
    private void applyParticle(int tool, ParamBase paramBase, boolean applyParams) {
        if (paramBase == null || paramBase.isDefault()) {
            return;
        }

        ParamPointSize param = (ParamPointSize) paramBase;
        if (applyParams) {
            if (param.resUpdated) {
                player.setResourceParam(tool, param.resPath,true, param.encrypted);
                param.resUpdated = false;
            }
            // Point size is sent on every parameter pass, after any resource reload.
            player.setParticlePointCtrlParam2(tool,param.pointSize);
        }
    }
}
