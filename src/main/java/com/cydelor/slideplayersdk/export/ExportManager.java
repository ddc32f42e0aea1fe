/*
 * Drives slide export: loadRes reads a SlideInfo, turns audio layers into AudioSource entries
 * keyed by LayerId and video layers into FrameDecoder tasks keyed by VideoLayer, and registers
 * visual layers with displayManager. For each output time, renderFrame opens or releases each
 * decoder according to its layer's time window and pushes decoded frames to displayManager, then
 * createFrame renders and wraps the result as a VideoFrame. Audio settings, duration and samples
 * come from the first AudioSource in map order. Decoder errors reach the ErrorCallback given at
 * construction, and finish releases decoders and audio and empties both maps.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.BaseMediaProcessor;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.model.SlideInfo;
import com.cydelor.slideplayersdk.gl.GLSurfaceConfig;
import com.cydelor.slideplayersdk.listener.TaskListener;
import com.cydelor.slideplayersdk.mediatype.MediaTypes;
import com.cydelor.slideplayersdk.param.ParamConverter;
import com.cydelor.slideplayersdk.param.ResParamBase;
import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;
import com.cydelor.slideplayersdk.util.FileUtil;

import java.util.HashMap;
import java.util.Iterator;

final class ExportManager extends ControllerBase implements TaskListener<FrameDecoder> {
    /**
     * One decoder per VideoLayer; adding an equal key replaces and releases the old decoder (see
     * addVideoTask).
     */
    private final HashMap<VideoLayer, FrameDecoder> taskMap;
    /**
     * Audio sources keyed by LayerId; most audio methods read only the first entry in HashMap
     * iteration order, which is not insertion order.
     */
    private final HashMap<LayerId, AudioSource> layerPlayers;
    private final ErrorCallback listener;

    ExportManager(Context appCtx, ErrorCallback listener) {
        super(appCtx);

        taskMap = new HashMap<>();
        layerPlayers = new HashMap<>();
        this.listener = listener;
    }

    @Override
    void setLogLevel(int debugLevel) {
        super.setLogLevel(debugLevel);

        for (FrameDecoder decoder : taskMap.values()) {
            decoder.seekTo(debugLevel);
        }
    }

    @Override
    void loadRes(String root_dir, String aConfigPath, boolean editMode) {
        // frameCount ends as the largest layer index in the config; it starts at 0, so an empty
        // layer list leaves it at 0.
        frameCount = 0;
        resInfo = new SlideInfo(root_dir, aConfigPath);
        // The canvas size used later by configure and createFrame comes from the slide's own width
        // and height.
        configManager.setTargetResolution(new Point(resInfo.getWidth(), resInfo.getHeight()));
        prepared = editMode;
        applyConfig(true);

        for (SlideInfo.SlideLayer layer : resInfo.getLayers()) {
            int t_type = layer.getTypeId();
            String path = layer.getPath();
            Logger.logFormat("ExportManager", "layer type:" + layer.getType() + " res path : " + path);

            LayerId key = new LayerId(layer.getIndex(), t_type);
            frameCount = Math.max(frameCount, layer.getIndex());

            //  audio layer
            if (t_type == 5) {
                addAudioLayer(key, path);
                continue;
            }

            // Layers that displayManager refuses to register are skipped entirely, including blend
            // mode and video decoding.
            if (!displayManager.registerLayer(key))
                continue;

            //  spe item related
            if (MediaTypes.TypeChecks.isSlideLike(t_type)) {
                displayManager.loadResource(key, path, editMode);

                SPResParam textParam = ParamConverter.textParamFromSlideLayer(layer);
                displayManager.applyParam(textParam);

                //  apply layer rect
                displayManager.setRegion(key, layer.getNormalizedRect());

                //  load video resource
                for (VideoLayer videoLayer : displayManager.getVideoLayers(key))
                    addVideoTask(videoLayer);
            }

            //  apply blend mode
            displayManager.setBlendMode(key, layer.getBlend());

            if (MediaTypes.TypeChecks.isVideoLike(t_type)) {
                VideoLayer videoLayer = new VideoLayer(key);
                videoLayer.startFrame = 0.f;
                // endFrame runs 100 past the slide lifetime so the layer is not cut off before the
                // end; renderFrame still caps the deadline at the lifetime.
                videoLayer.endFrame = resInfo.getLifetime() + 100;
                videoLayer.resPath = path;
                addVideoTask(videoLayer);
            }
        }

        releaseResources();

        //  mark ready state
        ready = true;
    }

    @Override
    int addResByType(ResParamBase resParam) {
        // Only audio (type 5) resources are handled here; any other type returns -1. Adding a new
        // layer uses resInfo, so loadRes must have run first.
        if (resParam.type != 5)
            return -1;

        //  check audio layer exists
        AudioSource audioSource = null;
        LayerId layerId = null;
        // The loop leaves audioSource and layerId at the last entry in iteration order, so if any
        // audio layer exists its path is updated instead of adding a second one.
        for (Iterator<LayerId> iter = layerPlayers.keySet().iterator(); iter.hasNext(); ) {
            layerId = iter.next();
            audioSource = layerPlayers.get(layerId);
        }

        //  enable update path
        if (audioSource != null) {
            // An empty path keeps the current source path rather than clearing it.
            if (!TextUtils.isEmpty(resParam.path))
                audioSource.setPath(resParam.path);
        } else {
            String path = TextUtils.isEmpty(resParam.path) ? "" : resParam.path;
            // A new audio layer takes its id from nextFrameIndex and is also added to resInfo as a
            // type 5 layer, so the returned id names that layer.
            layerId = new LayerId(nextFrameIndex(), 5);
            addAudioLayer(layerId, path);

            SlideInfo.SlideLayer layer = resInfo.createLayer(layerId.layerId,
                    MediaTypes.TypeNames.nameFromType(5),
                    5, 0);
            resInfo.addLayer(layer);
        }

        return layerId.layerId;
    }

    /**
     * Matches on layerId alone, ignoring layer type.
     */
    private boolean hasLayer(int layerId) {
        boolean exists = false;

        for (Iterator<LayerId> iter = layerPlayers.keySet().iterator(); iter.hasNext(); ) {
            LayerId id = iter.next();

            if (id.layerId == layerId) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    private void setLayerPath(int layerId, String path) {
        // Every audio key with this layerId has its path replaced by the resolved asset path.
        for (Iterator<LayerId> iter = layerPlayers.keySet().iterator(); iter.hasNext(); ) {
            LayerId id = iter.next();

            if (id.layerId == layerId) {
                AudioSource player = layerPlayers.get(id);

                String assetPath = FileUtil.getAssetPath(appContext, path);
                if (player != null) {
                    player.setPath(assetPath);
                }
            }
        }
    }

    boolean hasAudio() {
        return !layerPlayers.isEmpty();
    }

    @Override
    void setResParam(SPResParam spParam) {
        // Type 4 updates the path of an existing audio layer and is ignored when the id is
        // unknown; types 1, 5 and 6 go to displayManager; other types are dropped.
        if (spParam.getResType() == 4) {
            if (hasLayer(spParam.layerId)) {
                setLayerPath(spParam.layerId, spParam.path);
            }
        } else if (spParam.getResType() == 3) {
            // Type 3 always queues a new decoder; one already held for an equal layer is released.
            addVideoTask(VideoLayer.fromVideoParam((SPVideoParam) spParam));
        } else if (spParam.getResType() == 1) {
            displayManager.applyParam(spParam);
        } else if (spParam.getResType() == 5 || spParam.getResType() == 6) {
            displayManager.applyParam(spParam);
        }
    }

    private void addVideoTask(VideoLayer info) {
        FrameDecoder decoder = new FrameDecoder(appContext);
        decoder.setListener(this);

        // Aligned layers get play rate 2 on their decoder.
        if (info.isAligned) {
            decoder.setPlayRate(2);
        }

        // HashMap.put returns the decoder previously stored for an equal VideoLayer, which is
        // released so only one decoder per layer stays live.
        FrameDecoder old = taskMap.put(info, decoder);
        if (old != null) {
            old.release();
        }
    }

    private void addAudioLayer(LayerId key, String path) {
        AudioSource audio = new AudioSource(appContext);
        layerPlayers.put(key, audio);

        // The path is resolved through FileUtil.getAssetPath after the source is stored, so the
        // map holds the source even before its path is set.
        path = FileUtil.getAssetPath(appContext, path);
        audio.setPath(path);
    }

    void fillAudioInfo(EncodeParam param) {
        // Copies channels and sample rate from the first audio source; with no audio or no info
        // yet, param keeps its existing audio values.
        if (!layerPlayers.isEmpty()) {
            Iterator<AudioSource> iter = layerPlayers.values().iterator();
            if (iter.hasNext()) {
                AudioSource audioSource = iter.next();
                AudioInfo info = audioSource.getInfo();

                if (info != null) {
                    param.audio.channels = info.channels;
                    param.audio.sampleRate = info.sampleRate;
                }
            }
        }
    }

    @Override
    void initRender() {
        displayManager.glInit();

        // Each decoder already in taskMap is started once the GL context is set up.
        for (FrameDecoder decoder : taskMap.values()) {
            if (decoder != null) {
                decoder.start();
            }
        }
    }

    @Override
    void uninitRender() {
        displayManager.glUninit();

        for (FrameDecoder decoder : taskMap.values()) {
            if (decoder != null) {
                decoder.pause();
            }
        }
    }

    void pauseAudio() {
        for (AudioSource audio : layerPlayers.values()) {
            audio.prepare();
        }
    }

    void resumeAudio() {
        for (AudioSource audio : layerPlayers.values()) {
            audio.pause();
        }
    }

    void releaseAudio() {
        for (AudioSource audio : layerPlayers.values()) {
            audio.stop();
        }
    }

    /**
     * Marks the manager not ready first, then releases display, decoders and audio, and empties
     * both maps so a later loadRes begins with no old tasks.
     */
    void finish() {
        //  reset ready flag
        ready = false;

        //  release rendering resources
        displayManager.destroy();

        //  release video decoder
        for (FrameDecoder decoder : taskMap.values()) {
            if (decoder != null) {
                decoder.release();
            }
        }

        //  release sound decoder
        for (AudioSource audio : layerPlayers.values()) {
            audio.reset();
        }

        taskMap.clear();
        layerPlayers.clear();
    }

    void configure() {
        // Width and height are the target resolution set in loadRes from the slide size.
        int srcWidth = configManager.getTargetResolution().x;
        int srcHeight = configManager.getTargetResolution().y;

        //  apply watermark flag
        displayManager.showWatermark(configManager.isSaveWatermark());

        //  reconfigure rendering tool
        displayManager.setCanvasSize(srcWidth, srcHeight);

        for (AudioSource audio : layerPlayers.values()) {
            audio.load();
        }
    }

    long getDuration() {
        for (Iterator<AudioSource> iter = layerPlayers.values().iterator(); iter.hasNext(); ) {
            AudioSource audioSource = iter.next();
            // Returns the first source's duration, or 0 when its info is not available.
            AudioInfo info = audioSource.getInfo();
            return info != null ? info.duration : 0;
        }

        return 0;
    }

    /**
     * Only the first audio source in map order is exported; with no audio the method returns
     * without calling callback. Samples run up to the slide lifetime and each AudioFrame is passed
     * straight to callback.
     */
    void exportAudio(final FrameCallback callback) {
        AudioSource source = null;

        if (!layerPlayers.isEmpty()) {
            Iterator<AudioSource> iter = layerPlayers.values().iterator();

            if (iter.hasNext())
                source = iter.next();
        }

        if (source == null)
            return;

        source.start(resInfo.getLifetime(), new BaseMediaProcessor.OutputListener() {
            @Override
            public void onOutput(BaseMediaProcessor processor, AudioFrame frame) {
                callback.onFrame(frame);
            }
        });
    }

    void flushAudio() {
        for (AudioSource audio : layerPlayers.values()) {
            audio.release();
        }
    }

    void renderFrame(long currentTime) {
        // Nothing is decoded until a task exists, resources are loaded and isAvailable holds.
        if (taskMap.isEmpty() || resInfo == null || !isAvailable())
            return;

        //  update resource state
        float endTime = resInfo.getLifetime();
        // deltaTime is one frame in milliseconds; at 25 fps it is 40.
        float deltaTime = 1000.f / resInfo.getFps();

        for (VideoLayer layer : taskMap.keySet()) {
            FrameDecoder decoder = taskMap.get(layer);

            if (decoder == null)
                continue;

            SPImageFrameParam frameParam = layer.toImageFrameParam();
            // The window opens one frame before the layer start and closes three frames after its
            // end, capped at the lifetime: with start 1000, end 3000, 25 fps and lifetime 5000,
            // the decoder runs from 960 to 3120.
            float startTime = Math.max(layer.startFrame - deltaTime, 0);
            float deadline = Math.min(layer.endFrame + deltaTime * 3, endTime);

            String type_name = VideoLayer.LayerType.NAMES[layer.layerType];

            //  update timeline
            if (currentTime >= startTime && currentTime <= deadline) {
                // A decoder first entering its window is loaded here; if a thumbnail path exists
                // it is applied first as the layer texture with dataType 1.
                if (!decoder.isInitialized()) {
                    if (!TextUtils.isEmpty(layer.thumbPath)) {
                        //  init texture with cache frame
                        frameParam.dataType = 1;
                        frameParam.path = layer.thumbPath;
                        displayManager.applyParam(frameParam);
                    }

                    String path = FileUtil.getAssetPath(appContext, layer.resPath);
                    decoder.setDataSource(path);
                    decoder.start();
                    Logger.info("ExportManager", "export Video load, from: " + type_name + ", resId:" +
                            layer.resId + ", curr: " + currentTime + ", diff: " + (currentTime - layer.startFrame));
                }

                // Checked again so a decoder started just above can supply a frame in the same
                // call.
                if (decoder.isInitialized()) {
                    // Local layer time: currentTime 1500 with startFrame 1000 gives 500; times
                    // before the start clamp to 0 and times beyond the lifetime clamp to the
                    // lifetime.
                    float current = currentTime - layer.startFrame;
                    current = Math.max(current, 0);
                    current = Math.min(current, endTime);

                    //  update texture
                    float timestamp = displayManager.getVideoTimestamp(layer, (long) current);
                    VideoFrame frame = decoder.getFrame(timestamp);
                    // A missing or unready frame skips only this layer; the other layers are still
                    // updated.
                    if (frame == null || !frame.isReady()) {
                        Logger.log("ExportManager", "align inValid, current: " + current + ", transTime: " + timestamp);
                        continue;
                    }

                    Logger.logFormat("ExportManager", "align, current: " + current + ", transTime: " + timestamp + ", dst: " + frame.getTimestamp());
                    displayManager.pushFrame(layer, frame);
                }
            } else {
                // Outside its window an initialized decoder is paused and released, but it stays
                // in taskMap.
                if (decoder.isInitialized()) {
                    decoder.pause();
                    decoder.release();

                    Logger.info("ExportManager", "export Video destroy, from: " + type_name + ", resId:" +
                            layer.resId + ", curr: " + currentTime + ", diff: " + (currentTime - layer.startFrame));
                }
            }
        }
    }

    VideoFrame createFrame(long frameIndex, int mode) {
        int srcWidth = configManager.getTargetResolution().x;
        int srcHeight = configManager.getTargetResolution().y;

        //  refresh per frame timeline
        GLSurfaceConfig config = displayManager.render(frameIndex);

        VideoFrame frame = null;

        //  2 modes:
        //  1、direct modify texture
        //  2、get texture pixels
        if (mode == 1) {
            // Mode 1 creates a frame of the full target size with no pixel read-back.
            frame = new VideoFrame(srcWidth, srcHeight, 2);
            frame.setFlags(config.width);
            frame.setTimestamp(0);  // fixed
        } else if (mode == 2) {
            //  width/height aligned to 16
            int width16 = srcWidth / 16 * 16;
            int height16 = srcHeight / 16 * 16;

            frame = new VideoFrame(width16, height16, 7);
            displayManager.readPixelsToYuv(frame.getPixels(), frame.getWidth(), frame.getHeight());
            frame.setTimestamp(0);  // fixed
        }

        // Any mode other than 1 or 2 returns null.
        return frame;
    }

    @Override
    public void onError(FrameDecoder tag, int error, String msg) {
        listener.onError(error, msg);
    }

    interface FrameCallback {
        void onFrame(AudioFrame frame);
    }

    interface ErrorCallback {
        void onError(int errorCode, String msg);
    }
}
