/*
 * Turns tool parameter objects into LurkerPlayer calls: dispatch picks a handler by the exact
 * integer tool id and passes it the native engine id plus the parameter cast to the type that
 * handler expects. Most handlers return early when the parameter reports nothing to apply. They
 * push resources only while the parameter's resUpdated flag is set and clear it afterwards, so a
 * resource goes out once per change while numeric settings are resent on each call. Handlers thus
 * write back into the parameter objects they receive, and repeated dispatches of the same object
 * rely on that state.
 */
package com.cydelor.render.effect;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.Logger;
import com.cydelor.lurker.player.LurkerPlayer;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.render.param.ParamAffine;
import com.cydelor.render.param.ParamAlphaMix;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamBeautyTune;
import com.cydelor.render.param.ParamBeautyVideo;
import com.cydelor.render.param.ParamBlurAlphaMix2;
import com.cydelor.render.param.ParamBlurRadius;
import com.cydelor.render.param.ParamBling;
import com.cydelor.render.param.ParamBrightNess;
import com.cydelor.render.param.ParamColorAdjust;
import com.cydelor.render.param.ParamColorKey;
import com.cydelor.render.param.ParamControlPoint;
import com.cydelor.render.param.ParamDeform;
import com.cydelor.render.param.ParamSmear;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.param.ParamFaceWarp;
import com.cydelor.render.param.ParamFilterOverlay;
import com.cydelor.render.param.ParamGlitch;
import com.cydelor.render.param.ParamImage;
import com.cydelor.render.param.ParamIndexed;
import com.cydelor.render.param.ParamLayerTransform;
import com.cydelor.render.param.ParamList;
import com.cydelor.render.param.ParamMakeup;
import com.cydelor.render.param.ParamMode;
import com.cydelor.render.param.ParamMuscle;
import com.cydelor.render.param.ParamNamed;
import com.cydelor.render.param.ParamResourcePath;
import com.cydelor.render.param.ParamRotation;
import com.cydelor.render.param.ParamSpirit;
import com.cydelor.render.param.ParamSticker;
import com.cydelor.render.param.ParamText;
import com.cydelor.render.param.ParamTimedResource;
import com.cydelor.render.param.ParamTrack;
import com.cydelor.render.param.ParamTransBlur;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.tool.ToolIds.ToolId;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class EffectProcessor {
    private static final String TAG = "EffectProcessor";

    /**
     * Engine wrapper that receives every setting; it is supplied once at construction and never
     * replaced.
     */
    final LurkerPlayer player;

    EffectProcessor(LurkerPlayer player) {
        this.player = player;
    }

    // 在这里把 Tool 对应 Param， 并设置到 Lurker engine
    final void dispatch(ToolId toolId, ParamBase param) {
        // Ids are matched exactly in order, and an id with no branch is ignored without error.
        // Each branch casts the parameter to the subtype its handler needs, so a mismatched
        // parameter throws ClassCastException. Ids 0x2000 and 0x1301 reach handlers with empty
        // bodies.
        if (toolId.toolId == 0x2000) {
            applyNoOpStart(toolId.nativeId);
        } else if (toolId.toolId == 0x1301) {
            applyNoOpStop(toolId.nativeId);
        } else if (toolId.toolId == 0xa001) {
            applyTallerParams(toolId.nativeId, (ParamTrack) param);
        } else if (toolId.toolId == 0xa003 || toolId.toolId == 0xa004) {
            applyDeformParams(toolId.nativeId, (ParamSmear) param);
        } else if (toolId.toolId == 0xa002) {
            applyBulgeParams(toolId.nativeId, (ParamList) param);
        } else if (toolId.toolId == 0xa005) {
            applyAffineParams(toolId.nativeId, (ParamAffine) param);
        } else if (toolId.toolId == 0xa101) {
            applyMuscleParams(toolId.nativeId, (ParamGlitch) param);
        } else if (toolId.toolId == 0xa102) {
            applyFit2Params(toolId.nativeId, (ParamMuscle) param);
        } else if (toolId.toolId == 0xa301) {
            applyBrushParams(toolId.nativeId, (ParamFilterOverlay) param);
        } else if (toolId.toolId == 0xa302) {
            applyGlitterParams(toolId.nativeId, (ParamColorKey) param);
        } else if (toolId.toolId == 0xa303) {
            applyFaceEraserParams(toolId.nativeId, (ParamImage) param);
        } else if (toolId.toolId == 0x1400) {
            applyAmbientParams(toolId.nativeId, (ParamLayerTransform) param);
        } else if (toolId.toolId == 0xa201) {
            // Ids 0xa201, 0xa202 and 0xa203 all share the transition-blur handler.
            applyTransBlurParams(toolId.nativeId, (ParamTransBlur) param);
        } else if (toolId.toolId == 0xa202) {
            applyTransBlurParams(toolId.nativeId, (ParamTransBlur) param);
        } else if (toolId.toolId == 0xa203) {
            applyTransBlurParams(toolId.nativeId, (ParamTransBlur) param);
        } else if (toolId.toolId == 0x2030) {
            applyFaceTuneParams(toolId.nativeId, (ParamBlurRadius) param);
        } else if (toolId.toolId == 0x2010) {
            applyBeautySmoothParams(toolId.nativeId, (ParamBeautyGPU) param);
        } else if (toolId.toolId == 0x2011) {
            applyBeautyVideoParams(toolId.nativeId, (ParamBeautyVideo) param);
        } else if (toolId.toolId == 0x2012) {
            applyBeautyTuneParams(toolId.nativeId, (ParamBeautyTune) param);
        } else if (toolId.toolId == 0x2031) {
            applyFacialShapeParams(toolId.nativeId, (ParamFacialShape) param);
        } else if (toolId.toolId == 0x2040) {
            applyStickerParams(toolId.nativeId, (ParamSticker) param);
        } else if (toolId.toolId == 0x2041) {
            applyFaceWarpParams(toolId.nativeId, (ParamFaceWarp) param);
        } else if (toolId.toolId == 0x2020) {
            applyMakeupParams(toolId.nativeId, (ParamMakeup) param);
        } else if (toolId.toolId == 0x2101) {
            applyStrengthParams(toolId.nativeId, (ParamText) param);
        } else if (toolId.toolId == 0x2021) {
            applyOverlayParams(toolId.nativeId, (ParamNamed) param);
        } else if (toolId.toolId == 0x1000) {
            applyFilterParams(toolId.nativeId, (FilterParam) param);
        } else if (toolId.toolId == 0x1100) {
            applyBrightnessParams(toolId.nativeId, (ParamBrightNess) param);
        } else if (toolId.toolId == 0x1101) {
            applyColorAdjustParams(toolId.nativeId, (ParamColorAdjust) param);
        } else if (toolId.toolId == 0x87) {
            applyAlphaMixParams(toolId.nativeId, (ParamAlphaMix) param);
        } else if (toolId.toolId == 0xa204) {
            applyBlurAlphaMixParams(toolId.nativeId, (ParamBlurAlphaMix2) param);
        } else if (toolId.toolId == 0x89) {
            applyBackgroundParams(toolId.nativeId, (ParamIndexed) param);
        } else if (toolId.toolId == 0xa006) {
            applyHalfStretchParams(toolId.nativeId, (ParamMode) param);
        } else if (toolId.toolId == 0x2042) {
            applyMagicMirrorParams(toolId.nativeId, (ParamDeform) param);
        } else if (toolId.toolId == 0xaa01) {
            applyDispersionParams(toolId.nativeId, (ParamSpirit) param);
        } else if (toolId.toolId == 0xa011) {
            applyLightParams(toolId.nativeId, (ParamControlPoint) param);
        } else if (toolId.toolId == 0x3f25) {
            applyFilterMapParams(toolId.nativeId, (ParamTimedResource) param);
        } else if (toolId.toolId == 0x1500) {
            applyParticleParams(toolId.nativeId, (ParamBling) param);
        } else if (toolId.toolId == 0xb003) {
            applyExtraParams(toolId.nativeId, (ParamResourcePath) param);
        } else if (toolId.toolId == 0xa401) {
            applyRotateFlipParams(toolId.nativeId, (ParamRotation) param);
        }
    }

    // 特效调用 Lurker 相关参数设置
    private void applyTallerParams(int nativeId, ParamTrack param) {
        // An empty parameter sends nothing; otherwise the whole value array goes out under
        // taller_params on every call.
        if (param.isEmpty()) {
            return;
        }
        player.setViewKeyValueArrayFloat(nativeId, "taller_params", param.getValues());
    }

    private void applyDeformParams(int nativeId, ParamSmear param) {
        Logger.debug("EffectProcessor", "deform param : " + param.toString());
        // A zero smear sends nothing; otherwise the action ints are sent before the float smear
        // values.
        if (param.isSmearZero()) {
            return;
        }
        player.setViewKeyValueArrayInt(nativeId, "smear_action", param.getAction());
        player.setViewKeyValueArrayFloat(nativeId, "smear_params", param.getSmear());
    }

    private void applyBulgeParams(int nativeId, ParamList param) {
        if (param.isEmpty()) {
            return;
        }
        player.setViewKeyValueArrayFloat(nativeId, "bulge_params", param.getValues());
    }

    private void applyAffineParams(int nativeId, ParamAffine param) {
        // The matrix is sent on every call with no emptiness check, unlike most handlers.
        player.setViewKeyValueArrayFloat(nativeId, "affine", param.matrix);
    }

    private void applyMuscleParams(int nativeId, ParamGlitch param) {
        Logger.info(TAG, "muscle param : " + param.toString());
        // The encryption flag (1 or 0) and the resource path are sent only when the resource
        // changed, flag first; clearing resUpdated means later calls send just muscle_params.
        if (param.resUpdated) {
            int enc = param.encrypted ? 1 : 0;
            player.setViewKeyValueArrayInt(nativeId, "muscle_res_enc", new int[]{enc});
            player.setViewKeyValueString(nativeId, "muscle_res", param.resPath);
            param.resUpdated = false;
        }
        player.setViewKeyValueArrayFloat(nativeId, "muscle_params", param.getParams());
    }

    private void applyFit2Params(int nativeId, ParamMuscle param) {
        // Resource path, encryption flag and name are resent only after a resource change, after
        // which the flag is cleared; the left and right int arrays and the fit2 weights go out on
        // every call.
        if (param.resUpdated) {
            int enc = param.encrypted ? 1 : 0;
            player.setViewKeyValueArrayInt(nativeId, "", new int[]{enc});
            player.setViewKeyValueString(nativeId, "", param.resPath);
            player.setViewKeyValueString(nativeId, "", param.name);
            param.resUpdated = false;
        }
        player.setViewKeyValueArrayInt(nativeId, "", param.getLeftInts());
        player.setViewKeyValueArrayInt(nativeId, "", param.getRightInts());
        player.setViewKeyValueArrayFloat(nativeId, "fit2_params", param.getWeights());
    }

    private void applyBrushParams(int nativeId, ParamFilterOverlay param) {
        // No path means no calls at all. After a resource change both path and resPath are sent
        // with the same encryption flag array; the reversed flag, coefficients, flags and weights
        // are sent on every call that gets past this check.
        if (param.isPathEmpty()) {
            return;
        }
        if (param.resUpdated) {
            player.setViewKeyValueArrayInt(nativeId, "brush_res_enc", param.getEncryptFlag());
            player.setViewKeyValueString(nativeId, "brush_res", param.path);
            player.setViewKeyValueArrayInt(nativeId, "", param.getEncryptFlag());
            player.setViewKeyValueString(nativeId, "", param.resPath);
            param.resUpdated = false;
        }
        player.setMaskBrush(nativeId, "brush_eraser", param.reversed);
        player.setViewKeyValueArrayFloat(nativeId, "brush_params", param.getCoefficients());
        player.setViewKeyValueArrayInt(nativeId, "brush_action", param.getFlags());
        player.setViewKeyValueArrayFloat(nativeId, "", param.getWeights());
    }

    private void applyGlitterParams(int nativeId, ParamColorKey param) {
        if (param.isPathEmpty()) {
            return;
        }
        if (param.resUpdated) {
            // On a resource change the mask brush is installed before the main resource; alpha and
            // the red, green and blue values are then sent on every call that passes the
            // empty-path check.
            player.setMaskBrush(nativeId, param.maskPath, false);
            player.setViewResource(nativeId, param.path, true, param.encrypted);
            param.resUpdated = false;
        }
        player.setMaskAlpha(nativeId, param.alpha);
        player.setParamGlitter(nativeId, param.red, param.green, param.blue);
    }

    private void applyFaceEraserParams(int nativeId, ParamImage param) {
        if (param.isPathEmpty()) {
            return;
        }
        if (param.resUpdated) {
            // Unlike the glitter handler, path is installed as the mask and resPath as the view
            // resource; only alpha is resent on every call.
            player.setMaskBrush(nativeId, param.path, false);
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        player.setMaskAlpha(nativeId, param.alpha);
    }

    private void applyAmbientParams(int nativeId, ParamLayerTransform param) {
        Logger.info(TAG, "ambient param res : " + param.resPath + " encrypt: " + param.encrypted);
        Logger.info(TAG, "ambient param rotate: " + param.offsetX + " scale: " + param.scale + " transX: " + param.offsetY + " transY: " + param.rotation);
        // There is no early return here: the resource is sent only after a change, while offsetX,
        // scale, offsetY and rotation go to the ambience setter on every call.
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        player.setParamAmbience(nativeId, param.offsetX, param.scale, param.offsetY, param.rotation);
    }

    private void applyTransBlurParams(int nativeId, ParamTransBlur param) {
        // A disabled transition sends nothing; any other call sends the full set of shape, action,
        // centre, rotation, radii and strength.
        if (param.isDisabled()) {
            return;
        }
        Logger.info(TAG, "transblur param  param: " + param.toString());
        // Radii are scaled to the shorter image side: an aspect above 1 contributes its inverse,
        // otherwise the factor is 1. With imageAspect 2.0 the factor is 0.5, so innerRadius 0.4 is
        // sent as 0.2; with 0.75 the factor stays 1.0 and the radii pass unchanged.
        float aspect = (param.imageAspect > 1.0f) ? 1.0f / param.imageAspect : 1.0f;
        player.setParamTransition(nativeId,
                param.shapeType,
                param.action,
                param.center.x,
                param.center.y,
                param.rotate,
                param.innerRadius * aspect,  // image normalized
                param.diffRadius * aspect,  // image normalized
                param.strength);
    }

    private void applyFaceTuneParams(int nativeId, ParamBlurRadius param) {
        // Sent on every call, with no early return for empty values.
        player.setViewKeyValueArrayFloat(nativeId, "face_tune", param.getValues());
    }

    private void applyBeautySmoothParams(int nativeId, ParamBeautyGPU param) {
        // Empty values skip both the log and the engine call.
        if (param.isEmpty()) {
            return;
        }
        Logger.info(TAG, "GPUBeauty param  param: " + param.toString());
        player.setViewKeyValueArrayFloat(nativeId, "beauty_smooth", param.getValues());
    }

    private void applyBeautyVideoParams(int nativeId, ParamBeautyVideo param) {
        if (param.isEmpty()) {
            return;
        }
        Logger.info(TAG, "GPUBeautyVideo param  param: " + param.toString());
        player.setViewKeyValueArrayFloat(nativeId, "beauty_video", param.getValues());
    }

    private void applyBeautyTuneParams(int nativeId, ParamBeautyTune param) {
        if (param.isEmpty()) {
            return;
        }
        Logger.info(TAG, "doGPUBeautyTune param  param: " + param.toString());
        // The engine key comes from the parameter's type name rather than a fixed string, so one
        // handler feeds whichever key that type names.
        player.setViewKeyValueArrayFloat(nativeId, param.getTypeName(), param.getValues());
    }

    private void applyFacialShapeParams(int nativeId, ParamFacialShape param) {
        if (param.isEnabled()) {
            return;
        }
        Logger.info(TAG, "FacialShape param  param: " + param.toString());
        player.setViewKeyValueArrayInt(nativeId, "face_shape", param.getLevels());
    }

    private void applyFaceWarpParams(int nativeId, ParamFaceWarp param) {
        if (param.isEnabled()) {
            return;
        }
        Logger.info(TAG, "FaceWarp param  param: " + param.toString());
        player.setViewKeyValueArrayFloat(nativeId, "faceWrap_param", param.getParams());
    }

    private void applyStickerParams(int nativeId, ParamSticker param) {
        if (param.isPathEmpty()) {
            return;
        }
        Logger.info(TAG, "sticker param  param: " + param.toString());
        // The resource is sent only while resUpdated is set. loop works as a one-shot trigger for
        // sending the autoPlay state, and indexTable is dropped once it has been sent, so each
        // reaches the engine once per change.
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        if (param.loop) {
            player.setStkPlayPause(nativeId, param.autoPlay);
            param.loop = false;
        }
        if (param.indexTable != null) {
            player.setStkShowIndex(nativeId, param.indexTable);
            param.indexTable = null;
        }
    }

    private void applyMakeupParams(int nativeId, ParamMakeup param) {
        if (param.isEmpty()) {
            return;
        }
        Logger.info(TAG, "doMakeup param  param: " + param.toString());
        // After a resource change every item is sent; otherwise only the selected ones are. A null
        // set returns before resUpdated is cleared, so the next call tries the full set again.
        final Set<ParamMakeup.MakeupItem> items =
                param.resUpdated ? param.getItems() : param.getSelectedItems();

        if (items == null) {
            return;
        }
        for (ParamMakeup.MakeupItem item : items) {
            player.setParamMakeup(nativeId,
                    item.typeId,
                    item.strength,
                    item.text,
                    item.dirty,
                    param.encrypted,
                    item.region.left, item.region.top, item.region.width(), item.region.height());
            // Clearing dirty means the next call passes false for this item unless something sets
            // the flag again.
            item.dirty = false;
        }
        param.resUpdated = false;
    }

    private void applyFilterParams(int nativeId, FilterParam param) {
        if (param.isPathEmpty()) {
            return;
        }
        Logger.info(TAG, "filter param res : " + param.path + " encrypt: " + param.encrypted);
        // The filter resource uses path, not resPath, and is sent only after a change.
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.path, true, param.encrypted);
            param.resUpdated = false;
        }
        // Extras are one-shot: each Bitmap is sent as an image and each float[] as a float array
        // under its key, then the map is dropped. Any other value type throws RuntimeException
        // partway through, which leaves extras in place with the earlier entries already sent.
        if (param.extras != null) {
            Iterator<Map.Entry<String, Object>> iterator = param.extras.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                String key = next.getKey();
                Object extra = next.getValue();
                if (extra instanceof Bitmap) {
                    player.setViewKeyValueImage(nativeId, key, (Bitmap) extra);
                } else if (extra instanceof float[]) {
                    player.setViewKeyValueArrayFloat(nativeId, key, ((float[]) extra));
                } else {
                    throw new RuntimeException("Unsupport");
                }
            }
            param.extras = null;
        }
        // Strength is sent on every call, after any resource and extras.
        player.setFilterStrength(nativeId, param.strength);
    }

    private void applyStrengthParams(int nativeId, ParamText param) {
        if (param.isEnabled()) {
            return;
        }
        if (param.resUpdated) {
            // Here name serves as the resource path, and scale is wrapped into a one-element
            // strength array that is sent on every call that gets this far.
            player.setViewResource(nativeId, param.name, true, param.encrypted);
            param.resUpdated = false;
        }
        player.setViewKeyValueArrayFloat(nativeId, "strength", new float[]{param.scale});
    }

    private void applyOverlayParams(int nativeId, ParamNamed param) {
        if (param.isEffective()) {
            return;
        }
        if (param.resUpdated) {
            // As in the strength handler, name is the resource path; strength is sent whenever the
            // early return is not taken.
            player.setViewResource(nativeId, param.name, true, param.encrypted);
            param.resUpdated = false;
        }
        player.setFilterStrength(nativeId, param.strength);
    }

    private void applyBrightnessParams(int nativeId, ParamBrightNess param) {
        if (param.isDefault()) {
            return;
        }
        Logger.info(TAG, "doBrightNess param  param: " + param.toString());
        // Only a non-default brightness reaches the engine, as a single strength value.
        player.setBrightNess(nativeId, param.strength);
    }

    private void applyColorAdjustParams(int nativeId, ParamColorAdjust param) {
        if (param.isEnabled()) {
            return;
        }
        if (param.resUpdated) {
            player.setViewResource(nativeId, "", true, true);
            param.resUpdated = false;
        }
        Logger.info(TAG, "doColorAdjust param  param: " + param.toString());
        // adjustType and the parameter's value are sent together on every call that passes the
        // early return.
        player.setParamColorAdjust(nativeId, param.adjustType, param.getValue());
    }

    private void applyAlphaMixParams(int nativeId, ParamAlphaMix param) {
        if (param.isDisabled()) {
            return;
        }
        // A non-empty maskPath takes precedence over maskBitmap; with neither set there is no call
        // at all, and either mask is sent only while resUpdated is set.
        if (!TextUtils.isEmpty(param.maskPath)) {
            if (param.resUpdated) {
                Logger.info(TAG, "doAlphaMix param  param: " + param.toString());
                player.setViewResource(nativeId, param.maskPath, true, param.encrypted);
                param.resUpdated = false;
            }
        } else if (null != param.maskBitmap) {
            // here we create texture every time.
            if (param.resUpdated) {
                Logger.info(TAG, "doAlphaMix param  param: " + param.toString());
                int texId = TextureUtils.createBitmapTextureAndRecycle(param.maskBitmap, false);
                Logger.info(TAG, "doAlphaMix current thread: " + Thread.currentThread() + "" + texId);
                // The new texture id and the bitmap's width and height are passed to the player,
                // and the flag is cleared only after that call returns.
                player.setResourceTex(nativeId, texId, param.maskBitmap.getWidth(), param.maskBitmap.getHeight(), true);
                param.resUpdated = false;
            }
        }
    }

    private void applyBlurAlphaMixParams(int nativeId, ParamBlurAlphaMix2 param) {
        if (param.isDisabled()) {
            return;
        }
        // The blur radius is sent on every enabled call; the mask is sent only on a resource
        // change, and the flag is cleared before the upload.
        player.setParamBlurAlphaMix(nativeId, param.blurRadius);
        if (param.resUpdated) {
            param.resUpdated = false;
            Bitmap maskBitmap = param.maskBitmap;
            // A null or recycled bitmap sends texture 0 with zero width and height. Otherwise the
            // stored maskTexture is reloaded in place while it is still a live texture, and
            // recreated when it is 0 or no longer valid, so repeated mask changes reuse one
            // texture.
            if (null == maskBitmap || maskBitmap.isRecycled()) {
                player.setResourceTex(nativeId, 0, 0, 0, true);
            } else {
                if (param.maskTexture == 0 || !TextureUtils.isTexture(param.maskTexture)) {
                    param.maskTexture = TextureUtils.createBitmapTexture(maskBitmap);
                } else {
                    TextureUtils.loadBitmap(maskBitmap, param.maskTexture);
                }
                player.setResourceTex(nativeId, param.maskTexture, maskBitmap.getWidth(), maskBitmap.getHeight(), true);
            }
        }
    }

    private void applyBackgroundParams(int nativeId, ParamIndexed param) {
        if (param.isDisabled()) {
            return;
        }
        // Only index 5 loads background/tex16.png; for any other index resUpdated stays set and no
        // resource is loaded.
        if (param.resUpdated && param.index == 5) {
            Logger.info(TAG, "load glass res background/tex16.png");
            player.setViewResource(nativeId, "background/tex16.png", true, false);
            param.resUpdated = false;
        }
        Logger.info(TAG, "doBackground paramparam: " + param.toString());
        // index and selectedIndex are sent on every enabled call, whether or not a resource was
        // loaded.
        player.setParamBackground(nativeId, param.index, param.selectedIndex);
    }

    private void applyHalfStretchParams(int nativeId, ParamMode param) {
        if (param.isEnabled()) {
            return;
        }
        player.setParamHalfStretch(nativeId, param.mode);
    }

    private void applyMagicMirrorParams(int nativeId, ParamDeform param) {
        if (param.isPathEmpty()) {
            return;
        }
        if (param.resUpdated) {
            // Only the resource is sent. The point arrays are used only in the debug log, which
            // reads index 0 of each and so needs all three to be non-empty when a resource change
            // arrives.
            player.setViewResource(nativeId, param.path, true, param.encrypted);
            Log.d(TAG, "doMagicMirror: " + param.pointX[0] + ", " + param.pointY[0] + ", " + param.pointZ[0]);
            param.resUpdated = false;
        }
    }

    private void applyDispersionParams(int nativeId, ParamSpirit param) {
        if (param.hasNoPictures()) {
            return;
        }
        // All four picture paths are sent together after a resource change; the dispersion
        // settings, with the anchor split into x and y, go out on every call.
        if (param.resUpdated) {
            player.setDispersionPathSet(nativeId,
                    param.originalPic,
                    param.maskPic,
                    param.backgroundPic,
                    param.spiritPic);
            param.resUpdated = false;
        }
        player.setDispersionParam(nativeId,
                param.strength,
                param.pointSize,
                param.spiritDivide,
                param.anchor.x, param.anchor.y,
                param.alpha,
                param.mode,
                param.level,
                param.reverse);
    }

    private void applyLightParams(int nativeId, ParamControlPoint param) {
        if (param.hasNoPath()) {
            return;
        }
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        // Reuses the ambience setter, passing point size, display width, display height and screen
        // density as its four values.
        player.setParamAmbience(nativeId, param.pointSize, param.displayWidth, param.displayHeight, param.screenDensity);
    }

    private void applyParticleParams(int nativeId, ParamBling param) {
        if (param.isDisabled()) {
            return;
        }
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        // All ten particle settings are sent on every enabled call, after any pending resource.
        player.setParamBling(nativeId,
                param.imageDivision,
                param.pointSize,
                param.minScale,
                param.maxScale,
                param.minKeep,
                param.maxKeep,
                param.distance,
                param.increaseMax,
                param.countMax,
                param.trackMode);
    }

    private void applyFilterMapParams(int nativeId, ParamTimedResource param) {
        if (param.isPathEmpty()) {
            return;
        }
        if (param.resUpdated) {
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
        // loop acts as a one-shot trigger: the start and end times are sent once and loop is
        // reset, while speed is sent as the intensity on every call.
        if (param.loop) {
            player.setViewLife(nativeId, param.startTime, param.endTime);
            param.loop = false;
        }
        player.setViewIntensity(nativeId, param.speed);
    }

    private void applyExtraParams(int nativeId, ParamResourcePath param) {
        if (param.isDisabled()) {
            return;
        }
        if (param.resUpdated) {
            // This handler only ever sends the resource, and only after a change.
            player.setViewResource(nativeId, param.resPath, true, param.encrypted);
            param.resUpdated = false;
        }
    }

    private void applyRotateFlipParams(int nativeId, ParamRotation param) {
        if (param.isFlipped()) {
            return;
        }
        player.setViewKeyValueArrayInt(nativeId, "rotate", new int[]{param.getRotation()});
        player.setViewKeyValueArrayInt(nativeId, "flip", param.getFlip());
    }

    /**
     * Neither empty handler calls the player, so dispatching ids 0x2000 or 0x1301 has no effect on
     * the engine.
     */
    private void applyNoOpStart(int nativeId) {
    }

    private void applyNoOpStop(int nativeId) {

    }
}
