/*
 * Wraps one native slide engine handle and the native views created on it, turning Java-side
 * layer, image, text and video-frame updates into calls on that engine. The engine is created by
 * reinit, which also attaches the resource, text and provider callbacks. Layers are then
 * registered, mapping each LayerId to a native view handle in layerViews, and every later
 * per-layer call looks its handle up there. Rendering needs glInit first, then render for each
 * timestamp; destroy frees the engine and clears the map, after which the engine-guarded methods
 * do nothing. Export pulls video track descriptions per layer through a reused ExportBuffer and
 * pushes decoded frames back with pushFrame.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.common.utils.Logger;
import com.cydelor.nativeslide.NativeSlideEngine;
import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;
import com.cydelor.slideplayersdk.model.RenderParam;
import com.cydelor.slideplayersdk.mediatype.MediaTypes;
import com.cydelor.slideplayersdk.param.SPAeTextParam;
import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;
import com.cydelor.slideplayersdk.provider.impl.ContextProviderCallback;
import com.cydelor.slideplayersdk.provider.impl.FileResProvider;
import com.cydelor.slideplayersdk.gl.GLSurfaceConfig;
import com.cydelor.slideplayersdk.context.ContextHolder;
import com.cydelor.slideplayersdk.util.BitmapUtil;
import com.cydelor.slideplayersdk.util.RectFUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Native engine object for composition surface player
 */
final class ComposeEngine {
    /**
     * Application context kept instead of the caller's Context; it is also handed to the resource,
     * text and callback providers.
     */
    private final Context appContext;
    private final FileResProvider resProvider;
    /**
     * Reused scratch buffer that the native side fills in getVideoLayers; it is reset before and
     * after each query.
     */
    private final ExportBuffer exportBuffer;

    /**
     * Registered layers and their native view handles, ordered by LayerId.compareTo; findLayer
     * scans keys in this order, so it returns the first match by numeric id.
     */
    private final TreeMap<LayerId, Long> layerViews;

    /**
     * Zero means no engine exists; most setters check this and return silently, while render,
     * drawing and loading calls do not check it.
     */
    private volatile long engineHandle = 0;
    /**
     * Guards glInit and glUninit so the native GL setup and teardown each run once per pairing.
     */
    private boolean glInitialized;

    /**
     * Single instance returned by every render call: the canvas size set in setCanvasSize plus the
     * latest surface key, overwritten on each frame.
     */
    private final GLSurfaceConfig surfaceConfig = new GLSurfaceConfig();
    private final long[] defaultKey = new long[1];

    ComposeEngine(Context context) {
        super();
        appContext = context.getApplicationContext();
        resProvider = new FileResProvider(appContext);
        exportBuffer = new ExportBuffer();
        // Orders keys only by LayerId.compareTo, so two LayerIds that compare equal share one
        // entry and the later registration replaces the earlier handle.
        layerViews = new TreeMap<>(new Comparator<LayerId>() {
            @Override
            public int compare(LayerId k1, LayerId k2) {
                return k1.compareTo(k2);
            }
        });
    }

    void setLogLevel(int level) {
        NativeSlideEngine.nSetLogLevel(level);
    }

    /**
     * Drops all layer mappings before creating a fresh engine, so every layer must be registered
     * again after this call.
     */
    void reinit(boolean isExport) {
        layerViews.clear();
        createEngine(isExport);
    }

    private void createEngine(boolean isExport) {
        // Providers and the asset path are attached right after creation, before any layer or
        // resource call can reach the new handle.
        engineHandle = NativeSlideEngine.nCreateSlideEngine(appContext);
        NativeSlideEngine.nSetResProvider(engineHandle, resProvider);
        NativeSlideEngine.nSetTextProvider(engineHandle, new ContextHolder(appContext));
        NativeSlideEngine.nSetProviderCallback(engineHandle,
                new ContextProviderCallback(appContext, isExport));
        NativeSlideEngine.nSetAssetsPath(engineHandle, "slide_5c8fe41d28e4b725/");
    }

    void destroy() {
        Logger.info("ComposeEngine", "lifecycle-operation-destroy: " + hashCode());
        // Handle is reset to zero after deletion, so a second destroy skips the native delete and
        // later guarded calls become no-ops.
        if (engineHandle != 0) {
            NativeSlideEngine.nDeleteSlideEngine(engineHandle);
            engineHandle = 0;
        }
        layerViews.clear();
    }

    private boolean isEngineCreated() {
        return engineHandle != 0;
    }

    /**
     * Linear search over registered layers by numeric id; returns null when no registered layer
     * has that id.
     */
    private LayerId findLayer(int layerId) {
        for (LayerId id : layerViews.keySet()) {
            if (id.getLayerId() == layerId) {
                return id;
            }
        }
        return null;
    }

    /**
     * Creates a native view for the layer and remembers its handle; returns false if there is no
     * engine or the native side returns a non-positive handle, in which case nothing is stored.
     */
    boolean registerLayer(LayerId layer) {
        if (!isEngineCreated()) {
            return false;
        }
        // map the layer type to the native view type
        int viewType = -1;
        if (layer.layerType == 2) {
            viewType = 101;
        } else if (layer.layerType == 6) {
            viewType = 102;
        } else if (layer.layerType == 3) {
            viewType = 104;
        } else if (layer.layerType == 4) {
            viewType = 105;
        } else if (layer.layerType == 7) {
            viewType = 103;
        } else if(layer.layerType == 8) {
            viewType = 107;
        } else if(layer.layerType == 9) {
            viewType = 108;
        } else if(layer.layerType == 10) {
            viewType = 109;
        }
        long view = NativeSlideEngine.nCreateView(engineHandle, viewType);
        Logger.info("ComposeEngine", "register native Engine: "+view+" type:" +viewType);
        if (view > 0) {
            layerViews.put(layer, view);
        }
        return view > 0;
    }

    void setBlendMode(LayerId layer, int blendMode) {
        if (!isEngineCreated()) {
            return;
        }
        // Unboxes the stored handle directly, so the layer must already be registered.
        long handle = layerViews.get(layer);
        NativeSlideEngine.setViewBlendMode(engineHandle, handle, blendMode);
    }

    void setFps(float fps) {
        if (!isEngineCreated()) {
            return;
        }
        NativeSlideEngine.nSetKeyValueFloat(engineHandle, 0, "g_fps", fps);
    }

    void setDuration(long duration) {
        if (!isEngineCreated()) {
            return;
        }
        NativeSlideEngine.nSetKeyValueLong(engineHandle, 0, "g_duration", duration);
    }

    void setCanvasSize(int width, int height) {
        if (!isEngineCreated()) {
            return;
        }
        // Recorded here because the same GLSurfaceConfig is returned from render, carrying the
        // canvas size along with the surface key.
        surfaceConfig.width = width;
        surfaceConfig.height = height;

        int[] value = new int[]{width, height};
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "size_canvas", value);
    }

    void setTemplateSize(int width, int height) {
        if (!isEngineCreated()) {
            return;
        }
        int[] value = new int[]{width, height};
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "size_template", value);
    }


    /**
     * 设置要绘制的区域
     */
    void setSurfaceRect(int width, int height) {
        if (!isEngineCreated()) {
            return;
        }

        // The surface rectangle always starts at the origin; only its width and height vary.
        int[] value = new int[]{0, 0, width, height};
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "rect_surf", value);
    }

    /**
     * Resolves the numeric id to a registered LayerId first; an unknown id does nothing.
     */
    void setRegion(int layerId, RectF region) {
        LayerId id = findLayer(layerId);
        if (id != null) {
            setRegion(id, region);
        }
    }

    void setRegion(LayerId layer, RectF region) {
        if (!isEngineCreated()) {
            return;
        }
        // Layers of type 6 never get a region here; their placement comes through the text
        // parameters instead.
        if (layer.layerType == 6) {
            return;
        }
        if (layerViews.get(layer) == null) {
            return;
        }

        long handle = layerViews.get(layer);
        // The RectF is sent as origin plus size: RectF(10, 20, 110, 70) becomes left 10, top 20,
        // width 100, height 50.
        NativeSlideEngine.nSetViewROI(engineHandle, handle,
                region.left, region.top, region.width(), region.height());
    }

    void loadGlobalFilters(String templateId, boolean isUseResProvider) {
        if (!isEngineCreated()) {
            return;
        }
        NativeSlideEngine.nLoadGlobalFilters(engineHandle, templateId, isUseResProvider);
    }

    void setWatermark(RenderParam mParam) {
        if (!isEngineCreated()) {
            return;
        }
        // A null or recycled bitmap is logged and skipped rather than handed to native code.
        if (mParam.bitmap == null || mParam.bitmap.isRecycled()) {
            Logger.warn("ComposeEngine", "watermark is inValid!");
            return;
        }
        Logger.info("ComposeEngine", "setWatermark");
        NativeSlideEngine.nSetWatermark(engineHandle, mParam.bitmap, mParam.getWatermarkAlpha());
    }

    void showWatermark(boolean visible) {
        if (!isEngineCreated()) {
            return;
        }
        NativeSlideEngine.nShowWatermark(engineHandle, visible);
    }

    void setVisible(int layerId, boolean visible) {
        if (!isEngineCreated()) {
            return;
        }
        LayerId id = findLayer(layerId);
        if (id == null) {
            return;
        }
        Long handle = layerViews.get(id);
        // A missing handle is sent as 0 rather than skipping the native call.
        long handleValue = handle == null ? 0L : handle;
        NativeSlideEngine.nSetVisible(engineHandle, handleValue, visible);
    }

    void glInit() {
        if (glInitialized) {
            return;
        }
        // Set before the native call, so a repeated glInit is ignored even if the first native
        // init did not finish normally.
        glInitialized = true;

        Logger.info("ComposeEngine", "lifecycle-glInit: " + hashCode());
        NativeSlideEngine.nInitGL(engineHandle);
    }

    void glUninit() {
        if (!glInitialized) {
            return;
        }
        Logger.info("ComposeEngine", "lifecycle-glUnInit: " + hashCode());
        NativeSlideEngine.nUninitGL(engineHandle);
        glInitialized = false;
    }

    /**
     * Timestamp is written as a global key value first, because nglRender draws the state for the
     * timestamp most recently set.
     */
    GLSurfaceConfig render(long timestamp) {
        NativeSlideEngine.nSetKeyValueLong(engineHandle, 0, "g_timestamp", timestamp);
        surfaceConfig.surfaceKey = NativeSlideEngine.nglRender(engineHandle);
        return surfaceConfig;
    }

    void drawToScreen() {
        NativeSlideEngine.nglDrawToScreen(engineHandle, 0);
    }

    void readPixelsToYuv(byte[] yData, int width, int height) {
        NativeSlideEngine.nReadPixelToYUV(engineHandle, yData, width, height);
    }

    /**
     * Chooses the native loader from the layer type: 2 loads a slide combo, 6 a dynamic text
     * resource, 10 a view resource; other types and empty paths are ignored, and an unregistered
     * layer sends handle 0.
     */
    void loadResource(LayerId layer, String resFilePath, boolean useResProvider) {
        if (TextUtils.isEmpty(resFilePath)) {
            return;
        }
        Long view = layerViews.get(layer);
        long handle = view == null ? 0 : view;

        int layerType = layer.getLayerType();
        if (layerType == 2) {
            NativeSlideEngine.nLoadSlideCombo(engineHandle, handle, resFilePath, useResProvider);
        } else if (layerType == 6) {
            NativeSlideEngine.nLoadDyTextRes(engineHandle, handle, resFilePath, useResProvider);
        } else if (layerType == 10) {
            NativeSlideEngine.nSetViewResource(engineHandle, handle, resFilePath, useResProvider);
        }
    }

    /**
     * Dispatches by resource type: 2 is already a frame param, 1 is converted to one first, 5 goes
     * to plain text and 6 to AE text; any other type is ignored.
     */
    void applyParam(SPResParam param) {
        if (param.getResType() == 2) {
            applyImageFrame((SPImageFrameParam)param);
        } else if (param.getResType() == 1) {
            applyImageFrame(((SPImageParam) param).toFrameParam());
        } else if(param.getResType() == 5) {
            applyText((SPTextParam) param);
        } else if(param.getResType() == 6) {
            applyAeText((SPAeTextParam) param);
        }
    }

    /**
     * Handles four data types. 4 passes a GL texture id, 3 raw pixel bytes, 1 a file path and 2 a
     * Bitmap; layer type 2 exchanges an image by resId while type 7 sets an extra image with no
     * resId.
     */
    private void applyImageFrame(SPImageFrameParam imageParam) {
        LayerId layerKey = findLayer(imageParam.layerId);
        if (layerKey == null) {
            return;
        }
        Long view = layerViews.get(layerKey);
        long handle = view == null ? 0 : view;

        if (imageParam.dataType == 4) {
            float[] cropData = RectFUtil.toFloatArray(imageParam.cropArea);
            if (layerKey.getLayerType() == 2) {
                NativeSlideEngine.nglExchangeImageTexture(
                        engineHandle, handle, imageParam.resId, imageParam.textureId,
                        imageParam.width, imageParam.height, imageParam.rotate, imageParam.pixelFormat,
                        imageParam.alphaType, cropData);
            } else if(layerKey.getLayerType() == 7) {
                NativeSlideEngine.nExtraImageTexture(engineHandle, handle, imageParam.textureId,
                        imageParam.width, imageParam.height, imageParam.rotate, imageParam.pixelFormat, cropData);
            }
        } else if (imageParam.dataType == 3) {
            float[] cropData = RectFUtil.toFloatArray(imageParam.cropArea);
            if (layerKey.getLayerType() == 2) {
                NativeSlideEngine.nExchangeImagePixelData(
                        engineHandle, handle, imageParam.resId, imageParam.data,
                        imageParam.width, imageParam.height, imageParam.rotate, imageParam.pixelFormat,
                        imageParam.alphaType, cropData);
            } else if(layerKey.getLayerType() == 7) {
                NativeSlideEngine.nExtraImagePixelData(engineHandle, handle, imageParam.data,
                        imageParam.width, imageParam.height, imageParam.rotate, imageParam.pixelFormat, cropData);
            }
        } else if (imageParam.dataType == 1) {
            // A null crop counts as full, the same as a unit rectangle.
            boolean fullCrop = imageParam.cropArea == null || RectFUtil.isUnitRect(imageParam.cropArea);
            boolean noFaceData = imageParam.faceInfo == null && imageParam.poseInfo == null;
            // Only the simplest case, full crop with no face or pose data on a type 2 layer, lets
            // the native side load the file by path directly.
            if (fullCrop && noFaceData && layerKey.layerType == 2) {
                NativeSlideEngine.nExchangeImage(engineHandle, handle, imageParam.resId, imageParam.path);
            } else {
                // Every other path case decodes the file here and re-enters as data type 2,
                // copying crop, colour, alpha and face or pose data; that branch reads sizes from
                // the decoded bitmap and recycles it afterwards.
                Bitmap bitmap = resProvider.getBitmap(imageParam.path, 16);
                SPImageFrameParam temp = new SPImageFrameParam();
                temp.dataType = 2;
                temp.layerId = imageParam.layerId;
                temp.resId = imageParam.resId;
                temp.cropArea = imageParam.cropArea;
                temp.bgColor = imageParam.bgColor;
                temp.alphaType = imageParam.alphaType;
                temp.imageBitmap = bitmap;
                temp.faceInfo = imageParam.faceInfo;
                temp.poseInfo = imageParam.poseInfo;
                applyImageFrame(temp);
            }
        } else if (imageParam.dataType == 2) {
            float[] cropData = RectFUtil.toFloatArray(imageParam.cropArea);
            if (layerKey.getLayerType() == 2) {
                NativeSlideEngine.nExchangeImageData(
                        engineHandle, handle, imageParam.resId, imageParam.imageBitmap, cropData);
                // Face and pose data are sent only with a real bitmap, because their coordinates
                // are scaled against its width and height.
                if (imageParam.imageBitmap != null) {
                    if (imageParam.faceInfo != null) {
                        SPFaceInfo face = imageParam.faceInfo;
                        NativeSlideEngine.nSetFaceInfoByIndex(engineHandle, handle,
                                imageParam.resId, face.timestamp,
                                imageParam.imageBitmap.getWidth(), imageParam.imageBitmap.getHeight(), face.count,
                                face.marks106, face.marks66, face.marks3D,
                                face.marksIris20, face.faceRect, face.euler,
                                face.transAndScale, cropData);
                    }
                    if (imageParam.poseInfo != null) {
                        SPPoseInfo pose = imageParam.poseInfo;
                        NativeSlideEngine.nSetBodyInfoByIndex(engineHandle, handle,
                                imageParam.resId, pose.timestamp,
                                imageParam.imageBitmap.getWidth(), imageParam.imageBitmap.getHeight(),
                                pose.count, pose.scores, pose.coord, cropData);
                    }
                }
            } else if(layerKey.getLayerType() == 7) {
                // An invalid bitmap is sent as null.
                Bitmap bitmap = BitmapUtil.isValid(imageParam.imageBitmap) ? imageParam.imageBitmap : null;
                NativeSlideEngine.nExtraImageData(engineHandle, handle, bitmap);
            }
            // The bitmap is recycled after upload for every layer type, so callers must not use a
            // Bitmap again after passing it in with data type 2.
            BitmapUtil.recycleBitmap(imageParam.imageBitmap);
        }
    }

    /**
     * Only type 6 layers accept these parameters; each map entry is sent according to how
     * SPTextParam classifies its key, and null values are skipped.
     */
    private void applyText(SPTextParam textParam) {
        LayerId layerKey = findLayer(textParam.layerId);
        if (layerKey == null) {
            return;
        }
        if (layerKey.getLayerType() != 6) {
            return;
        }
        Long view = layerViews.get(layerKey);
        if (view == null) {
            return;
        }
        long handle = view;
        Map<String, Object> param = textParam.getParams();
        for (String constant : param.keySet()) {
            if (SPTextParam.isValueString(constant)) {
                String value = (String) param.get(constant);
                if (value == null) {
                    continue;
                }
                // String values go in the first string slot with an empty second one; single
                // floats below use a zero second value.
                NativeSlideEngine.nSetDyTextStringParam(
                        engineHandle, handle, textParam.index, constant, value, "");
            } else if (SPTextParam.isValueFloat(constant)) {
                Float value = (Float) param.get(constant);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextFloatParam(
                        engineHandle, handle, textParam.index, constant, value, 0);
            } else if (TextUtils.equals(constant, "center")
                    || TextUtils.equals(constant, "boxSize")) {
                PointF value = (PointF) param.get(constant);
                if (value == null) {
                    continue;
                }
                // Point-valued keys carry both coordinates, x in the first slot and y in the
                // second.
                NativeSlideEngine.nSetDyTextFloatParam(
                        engineHandle, handle, textParam.index, constant, value.x, value.y);
            }
        }
    }

    /**
     * Unlike applyText, there is no layer-type check here; any registered layer receives the
     * values.
     */
    private void applyAeText(SPAeTextParam aeTextParam) {
        LayerId layerKey = findLayer(aeTextParam.layerId);
        if(layerKey == null) {
            return;
        }
        Long view = layerViews.get(layerKey);
        if (view == null) {
            return;
        }
        long handle = view;
        Map<String, Object> param = aeTextParam.getParams();
        Set<String> keys = param.keySet();
        for (String constant : keys) {
            if (SPAeTextParam.isValueString(constant)) {
                String value = (String) param.get(constant);
                if (value == null) {
                    continue;
                }
                // One native setter takes int, float and string slots; each call fills only the
                // slot matching the key's class and leaves the others 0 or empty.
                NativeSlideEngine.nSetKeyParamText(engineHandle, handle, constant, aeTextParam.name,
                        0, 0, value);
            } else if (SPAeTextParam.isValueFloat(constant)) {
                Float value = (Float) param.get(constant);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetKeyParamText(engineHandle, handle, constant, aeTextParam.name,
                        0, value, "");
            } else if (SPAeTextParam.isValueInt(constant)) {
                Integer value = (Integer) param.get(constant);
                if(value == null) {
                    continue;
                }
                NativeSlideEngine.nSetKeyParamText(engineHandle, handle, constant, aeTextParam.name,
                        value, 0, "");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Video Compose and export
    ///////////////////////////////////////////////////////////////////////////

    List<VideoLayer> getVideoLayers(LayerId layerKey) {
        // Returns a new list so the frames survive the buffer reset at the end; an unregistered
        // layer gives an empty list.
        List<VideoLayer> result = new ArrayList<>();
        exportBuffer.reset();
        Long view = layerViews.get(layerKey);
        if (view == null) {
            return result;
        }
        // The buffer is tagged with the layer id and view before the native call fills it with
        // that layer's video tracks.
        exportBuffer.update(layerKey.layerId, view);
        NativeSlideEngine.nSlideGetVideoParams(engineHandle, view, exportBuffer);
        result.addAll(exportBuffer.getFrames());
        exportBuffer.reset();
        return result;
    }

    long getVideoTimestamp(VideoLayer exportKey, long timestamp) {
        // Only type 2 layers map the timestamp through the native side by track index; other
        // layers use it unchanged, and an unregistered type 2 layer gives -1.
        if (exportKey.layerType == 2) {
            Long view = layerViews.get(exportKey.layerKey);
            if (view == null) {
                return -1;
            }
            return NativeSlideEngine.nSlideGetVideoTimeStampByKey(engineHandle, view,
                    exportKey.trackIndex, timestamp);
        }
        return timestamp;
    }

    void pushFrame(VideoLayer exporting, VideoFrame frame) {
        if (!isEngineCreated()) {
            return;
        }
        // Layer types 1, 3 and 2 are distinct values, so at most one of these branches runs for a
        // frame; any other type is dropped.
        if (exporting.layerType == 1) {
            uploadVideoFrame(exporting, frame);
        }
        if (exporting.layerType == 3) {
            applyFrameToImage(exporting, frame);
        }
        if (exporting.layerType == 2) {
            uploadTexData(exporting, frame);
        }
    }

    private void uploadVideoFrame(VideoLayer exporting, VideoFrame frame) {
        // Frames are only applied to layers whose own type passes the video-like check, even when
        // the export entry is type 1.
        if (!MediaTypes.TypeChecks.isVideoLike(exporting.layerKey.getLayerType())) {
            return;
        }
        Long view = layerViews.get(exporting.layerKey);
        if (view == null) {
            return;
        }
        // Surface frames pass the flags value, size, rotation, colour format and crop to the
        // texture setter; I420 frames pass their pixel array instead; frames in neither format are
        // ignored.
        if (frame.isSurfaceFormat()) {
            float[] cropData = RectFUtil.toFloatArray(frame.getCropRect());
            NativeSlideEngine.nGLSetVideoTexture(engineHandle, view, frame.getFlags(), frame.getWidth(),
                    frame.getHeight(),
                    frame.getRotation(), frame.getColorFormat(), cropData);
        } else if (frame.isI420Format()) {
            NativeSlideEngine.nGLSetVideoDataNv21(engineHandle, view,
                    frame.getPixels(), frame.getWidth(), frame.getHeight());
        }
    }

    private void uploadTexData(VideoLayer exportKey, VideoFrame frame) {
        Long view = layerViews.get(exportKey.layerKey);
        if (view == null) {
            return;
        }
        float[] cropData = RectFUtil.toFloatArray(frame.getCropRect());
        // Uploads into the track chosen by trackIndex, using the alpha type stored with the export
        // entry rather than one taken from the frame.
        NativeSlideEngine.nSlideSetKeyTexDATA(engineHandle, view, exportKey.trackIndex,
                frame.getColorFormat(), exportKey.alphaType, frame.getFlags(),
                frame.getPixels(), frame.getWidth(), frame.getHeight(), frame.getRotation(),
                cropData);
    }

    /**
     * Converts a decoded frame into an image frame param and routes it through applyParam, which
     * dispatches on the param's resource type and then reaches applyImageFrame.
     */
    private void applyFrameToImage(VideoLayer exporting, VideoFrame frame) {
        SPImageFrameParam param = exporting.toImageFrameParam();
        param.width = frame.getWidth();
        param.height = frame.getHeight();
        param.rotate = frame.getRotation();
        param.pixelFormat = frame.getColorFormat();
        // Semi-planar frames become data type 4 with the flags value as the texture id; all others
        // become data type 3 carrying the pixel bytes.
        if (frame.isSemiPlanar()) {
            param.dataType = 4;
            param.textureId = frame.getFlags();
            applyParam(param);
        } else {
            param.dataType = 3;
            param.data = frame.getPixels();
            applyParam(param);
        }
    }

}
