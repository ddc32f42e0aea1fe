/*
 * Coordinates the decoding engines behind a slide preview or export, while displayManager owns
 * drawing. Loading a slide creates an AudioEngine for each type-5 layer and a VideoEngine for each
 * video layer, held in concurrent maps keyed by LayerId or VideoLayer. Video engines are split
 * into aligned ones, which are seeked and waited on frame by frame, and unaligned ones, which are
 * loaded or swapped out as the current frame enters or leaves a layer's window. Each render runs
 * the unaligned pass, then the aligned pass, then posts a resume of every video engine through the
 * EventListener. Setting changes reach the engines through an observer on configManager.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.codecsdk.base.render.GLExecutor;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.concurrent.LatchHelper;
import com.cydelor.slideplayersdk.controller.ControllerCallback;
import com.cydelor.slideplayersdk.events.EventQueue;
import com.cydelor.slideplayersdk.listener.TaskListener;
import com.cydelor.slideplayersdk.mediatype.MediaTypes;
import java.util.Observer;
import com.cydelor.slideplayersdk.param.ParamConverter;
import com.cydelor.slideplayersdk.param.ResParamBase;
import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPKVParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;
import com.cydelor.slideplayersdk.util.FileUtil;
import com.cydelor.slideplayersdk.model.SlideInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the GLExecutor and the TaskListener handed to every VideoEngine it creates, so decoder
 * errors and executor posts from engines all come back through this instance.
 */
class PreviewManager extends ControllerBase implements GLExecutor, ControllerCallback, TaskListener<VideoEngine> {

    private static final String TAG = "PreviewManager";

    /**
     * Supplied by the owner: post is where every posted Runnable here ends up, including
     * GLExecutor.post calls from decoders, and onError receives errors forwarded from VideoEngine.
     */
    interface EventListener {
        void post(Runnable r);

        void onError(int errorCode, String msg);
    }

    /**
     * Audio engines keyed by a LayerId whose type is 5; all audio control methods fan out over
     * this map.
     */
    private final ConcurrentHashMap<LayerId, AudioEngine> effectPlayers;
    /**
     * Unaligned engines are loaded lazily in renderUnaligned and replaced by fresh, unloaded ones
     * when the current frame leaves their window.
     */
    private final ConcurrentHashMap<VideoLayer, VideoEngine> unalignedPlayers;
    /**
     * Aligned engines are seeked each frame, and renderAligned blocks until they report the seek
     * done or a timeout passes.
     */
    private final ConcurrentHashMap<VideoLayer, VideoEngine> alignedPlayers;
    /**
     * The union of the aligned and unaligned maps; lifecycle calls such as pause, reset, resume
     * and destroy iterate this one, so every add or remove must keep it in step with the other
     * two.
     */
    private final ConcurrentHashMap<VideoLayer, VideoEngine> allPlayers;
    /**
     * Separate queue used only to destroy removed unaligned engines, keeping that work off the
     * thread that posts their reset.
     */
    private final EventQueue alignWorker = new EventQueue();
    private final EventListener listener;

    /**
     * Becomes true when an aligned engine is added in addVideoEngine.
     */
    private boolean hasMutableVideo;
    /**
     * Guards switching audio sources in setResParam against the audio seeks in exportFrame.
     */
    private final byte[] resLock = new byte[1];

    PreviewManager(Context context, EventListener eventListener) {
        super(context);
        listener = eventListener;
        alignedPlayers = new ConcurrentHashMap<>();
        unalignedPlayers = new ConcurrentHashMap<>();
        allPlayers = new ConcurrentHashMap<>();
        effectPlayers = new ConcurrentHashMap<>();
        // configManager notifies with the name of the changed setting; any non-String argument is
        // ignored.
        configManager.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof String) {
                    onSettingChanged((String) arg);
                }
            }
        });
    }

    @Override
    void applyConfig(boolean modifiedOnly) {
        // After the base config is applied, the canvas is sized to the loaded slide's resolution.
        super.applyConfig(modifiedOnly);
        displayManager.setCanvasSize(resInfo.getWidth(), resInfo.getHeight());
    }

    @Override
    void loadRes(String path, String audio, boolean autoStart) {
        // Engines from a previous load are released and destroyed before every engine map is
        // cleared.
        displayManager.destroy();

        for (AudioEngine ae : effectPlayers.values()) {
            ae.release();
        }
        for (VideoEngine ve : allPlayers.values()) {
            ve.destroy();
        }
        alignedPlayers.clear();
        unalignedPlayers.clear();
        allPlayers.clear();
        effectPlayers.clear();
        // ready stays false while layers are rebuilt; refreshLayers sets it back to true at its
        // end.
        ready = false;
        frameCount = 0;
        resInfo = new SlideInfo(path, audio);
        configManager.setTargetResolution(new Point(resInfo.getWidth(), resInfo.getHeight()));
        // prepared is passed to displayManager.loadResource for slide-like layers, so autoStart
        // decides whether those resources start prepared.
        prepared = autoStart;
        applyConfig(false);
        refreshLayers();
    }

    /**
     * Walks the slide's layers once, creating an engine per audio or video source. frameCount ends
     * as the largest layer index seen. Layers that displayManager refuses to register are skipped
     * entirely, so they get no engine and no blend mode.
     */
    private void refreshLayers() {
        for (SlideInfo.SlideLayer layer : resInfo.getLayers()) {
            int type = layer.getTypeId();
            String resPath = layer.getPath();
            Logger.debug(TAG, "layer type:" + layer.getType() + " res path : " + resPath);
            LayerId key = new LayerId(layer.getIndex(), type);
            frameCount = Math.max(frameCount, layer.getIndex());
            // Type-5 layers only get an audio engine and never reach displayManager.
            if (type == 5) {
                addAudioEngine(key, resPath);
                continue;
            }
            if (!displayManager.registerLayer(key)) {
                continue;
            }
            // Slide-like layers are loaded by displayManager, and every video layer it reports for
            // them gets its own engine.
            if (MediaTypes.TypeChecks.isSlideLike(type)) {
                displayManager.loadResource(key, resPath, prepared);
                SPResParam param = ParamConverter.textParamFromSlideLayer(layer);
                displayManager.applyParam(param);
                displayManager.setRegion(key, layer.getNormalizedRect());
                for (VideoLayer gLayer : displayManager.getVideoLayers(key)) {
                    addVideoEngine(gLayer);
                }
            } else if (MediaTypes.TypeChecks.isVideoLike(type)) {
                // Standalone video layers get a layerType 1, unaligned VideoLayer spanning frame 0
                // to lifetime + 100, e.g. lifetime 3000 gives endFrame 3100, so the window check
                // in renderUnaligned covers the whole slide.
                VideoLayer vl = new VideoLayer(key);
                vl.startFrame = 0;
                vl.endFrame = resInfo.getLifetime() + 100;
                vl.resPath = resPath;
                addVideoEngine(vl);
            }
            displayManager.setBlendMode(key, layer.getBlend());
        }
        releaseResources();
        // Set only after every layer has an engine, so a render pass gated on ready sees a
        // complete set.
        ready = true;
    }

    @Override
    void setLogLevel(int level) {
        super.setLogLevel(level);
        for (VideoEngine ve : allPlayers.values()) {
            ve.setLogLevel(level);
        }
    }

    /**
     * Sets the drawing canvas size, as applyConfig does, whereas setSurfaceSize below sets the
     * on-screen surface rectangle.
     */
    void setSurfaceSizeInternal(int w, int h) {
        displayManager.setCanvasSize(w, h);
    }

    void setSurfaceSize(int width, int height) {
        Logger.debug(TAG, "setSurfaceSize w: " + width + " h: " + height);
        displayManager.setSurfaceRect(width, height);
    }

    /**
     * 配置参数发生改变的回调函数
     *
     * @param changedTag 发生改变的配置项名字
     */
    private void onSettingChanged(String changedTag) {
        // Checks are independent, and each known tag routes to exactly one setter; unknown tags
        // are ignored.
        if (TextUtils.equals(changedTag, "soundOff")) {
            setSoundOff(configManager.isSoundOff());
        }
        if (TextUtils.equals(changedTag, "logLevel")) {
            setLogLevel(configManager.getLogLevel());
        }
        if (TextUtils.equals(changedTag, "playVolume")) {
            setPlayVolume(configManager.getPlayVolume());
        }
        if (TextUtils.equals(changedTag, "audioMode")) {
            setAudioMode(configManager.getAudioMode());
        }
        if (TextUtils.equals(changedTag, "showWatermark")) {
            displayManager.showWatermark(configManager.isShowWatermark());
        }
    }

    /**
     * Accepts only type 5, returning -1 for any other type or when no slide is loaded. If an audio
     * engine exists, it is reused and its source is changed only for a non-empty path. Otherwise a
     * new audio layer is created at nextFrameIndex() and added to resInfo so it is part of the
     * slide. Returns the layer id used.
     */
    @Override
    /* package */ int addResByType(ResParamBase param) {
        if (resInfo == null) {
            return -1;
        }
        if (param.type != 5) {
            return -1;
        }
        LayerId targetId = null;
        AudioEngine e = null;
        // the last audio engine in the map is the one reused
        for (LayerId lId : effectPlayers.keySet()) {
            targetId = lId;
            e = effectPlayers.get(lId);
        }
        if (e != null) {
            if (!TextUtils.isEmpty(param.path)) {
                e.setDataSource(param.path);
            }
        } else {
            String audio = TextUtils.isEmpty(param.path) ? "" : param.path;
            int index = nextFrameIndex();
            targetId = new LayerId(index, 5);
            addAudioEngine(targetId, audio);
            SlideInfo.SlideLayer slideLayer = resInfo.createLayer(targetId.layerId,
                    MediaTypes.TypeNames.nameFromType(5), 5, 0);
            resInfo.addLayer(slideLayer);
        }
        return targetId.layerId;
    }

    /* package */ void setLayerCrop(int layerId, RectF normalizedCrop) {
        if (resInfo == null) {
            return;
        }
        SlideInfo.SlideLayer layer = resInfo.getLayerByIndex(layerId);
        if (layer != null) {
            layer.setNormalizedRect(normalizedCrop);
        }
        displayManager.setRegion(layerId, normalizedCrop);
    }

    /**
     * 静音
     */
    /* package */ void setSoundOff(boolean muted) {
        for (AudioEngine e : effectPlayers.values()) {
            e.setMuted(muted);
        }
    }

    /* package */ void setPlayVolume(float volume) {
        for (AudioEngine e : effectPlayers.values()) {
            e.setVolume(volume);
        }
    }

    /* package */ void setAudioMode(int mode) {
        for (AudioEngine e : effectPlayers.values()) {
            e.setLoopMode(mode);
        }
    }

    @Override
    void setResParam(SPResParam param) {
        Logger.debug(TAG, param.toString());
        synchronized (resLock) {
            if (param.getResType() == 4) {
                for (AudioEngine e : effectPlayers.values()) {
                    e.setDataSource(param.path);
                }
                return;
            }
        }
        if (param.getResType() == 3) {
            SPVideoParam p = (SPVideoParam) param;
            VideoLayer vl = VideoLayer.fromVideoParam(p);
            addVideoEngine(vl);
            param = ParamConverter.toImageParam(p);
        } else if (param.getResType() == 1) {
            SPVideoParam p = ParamConverter.toVideoParam(param);
            VideoLayer vl = VideoLayer.fromVideoParam(p);
            removeUnalignedEngine(vl);
        } else if (param.getResType() == 7) {
            SPKVParam kvParam = (SPKVParam) param;
        }
        displayManager.applyParam(param);
    }

    /**
     * Volume, mute and loop mode come from configManager before the source is set, and the engine
     * is stored first so setting changes that arrive meanwhile also reach it. The audio path is
     * resolved through FileUtil.getAssetPath before use.
     */
    private void addAudioEngine(LayerId key, String audio) {
        AudioEngine e = new AudioEngine(appContext.getApplicationContext());
        e.setLoopMode(configManager.getAudioMode());
        e.setVolume(configManager.getPlayVolume());
        e.setMuted(configManager.isSoundOff());
        effectPlayers.put(key, e);
        audio = FileUtil.getAssetPath(appContext, audio);
        e.setDataSource(audio);
    }

    /**
     * A layerType 3 layer first drops any unaligned engine stored under an equal key (same
     * layerKey, resId and layerType). Aligned engines get PTS info probed with FFmpegUtil and loop
     * mode 2. Only layerType 1 or aligned layers load their source here; other unaligned layers
     * stay unloaded until renderUnaligned sees the current frame in their window.
     */
    private void addVideoEngine(VideoLayer vl) {
        boolean isMV = vl.layerType == 3;
        // if isMV, destroy the unaligned one first
        if (isMV) removeUnalignedEngine(vl);
        String resPath = FileUtil.getAssetPath(appContext, vl.resPath);
        VideoEngine ve = new VideoEngine(appContext, vl.isAligned, isMV);
        ve.setLogLevel(configManager.getLogLevel());
        ve.setListener(this);
        ve.setExecutor(this);
        if (vl.isAligned) {
            VideoPtsInfo ptsInfo = FFmpegUtil.getVideoPtsInfo(resPath);
            ve.setPtsInfo(ptsInfo);
            ve.setLoopMode(2);
            alignedPlayers.put(vl, ve);
            hasMutableVideo = true;
        } else {
            unalignedPlayers.put(vl, ve);
        }
        allPlayers.put(vl, ve);
        if (vl.layerType == 1 || vl.isAligned) {
            ve.setDataSource(resPath);
        }
    }

    /**
     * The engine leaves both maps at once, so later render passes skip it, and its listener is
     * cleared so its errors no longer reach the owner. Its reset is posted through the listener,
     * and that posted task then hands destruction to alignWorker.
     */
    private void removeUnalignedEngine(final VideoLayer vl) {
        VideoEngine ve = unalignedPlayers.get(vl);
        if (ve == null) return;
        unalignedPlayers.remove(vl);
        allPlayers.remove(vl);
        ve.setListener(null); // remove listener
        post(new Runnable() {
            @Override
            public void run() {
                ve.reset();
                destroyEngineAsync(vl, ve);
            }
        });
    }

    /**
     * Destroys the engine on alignWorker and logs how many milliseconds the destroy took.
     */
    private void destroyEngineAsync(final VideoLayer vl, final VideoEngine engine) {
        alignWorker.post(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                engine.destroy();
                long cost = System.currentTimeMillis() - start;
                Logger.warn(TAG, "unAlign Video destroy, from: " + VideoLayer.LayerType.NAMES[vl.layerType]
                        + ", resId:" + vl.resId + ", cost: " + cost);
            }
        });
    }

    /**
     * Aligned render: the latch starts at the map size, and engines that are null, not seekable,
     * or have a negative timestamp are counted down together after the loop, so only real seeks
     * are awaited. Each real seek carries a PlayTask that counts the latch down when VideoEngine
     * dispatches it from a decoder callback. Example: 3 engines, one with dstTime -1, gives
     * aligned 2, invalid 1, so two callbacks release the wait. Frames are read and pushed after
     * the wait even if it timed out.
     */
    private void renderAligned(long frame, final boolean isSeeking) {
        // 确定数量，不一致的情况下不准等待
        final int size = alignedPlayers.size();
        if (size == 0) {
            return;
        }
        final long start = System.currentTimeMillis();
        final LatchHelper latch = new LatchHelper(size);
        int aligned = 0;
        List<Runnable> renderTasks = new ArrayList<>();
        for (final VideoLayer layer : alignedPlayers.keySet()) {
            final VideoEngine engine = alignedPlayers.get(layer);
            if (engine == null) continue;
            long dstTime = displayManager.getVideoTimestamp(layer, frame);
            boolean exist = engine.isSeekable() && dstTime >= 0;
            if (!exist) continue;
            aligned++;

            PlayTask task = new PlayTask() {
                @Override
                public void run() {
                    Logger.debug(TAG, "align lock arrive layerId: " + layer.layerId + ", frame: " + frame + ", dstTime: " + dstTime);
                    latch.countDown();
                }
            };
            // Playback uses alignSeekTo, which queues on alignQueue; seeking uses alignStartTime,
            // which queues on seekQueue. VideoEngine decides which queue a callback serves.
            if (!isSeeking) {
                engine.alignSeekTo(dstTime, task);
            } else {
                engine.alignStartTime(dstTime, task);
            }
            renderTasks.add(new Runnable() {
                @Override
                public void run() {
                    VideoFrame txFrame = engine.readFrame();
                    if (txFrame != null && txFrame.isReady())
                        displayManager.pushFrame(layer, txFrame);
                }
            });
        }
        if (aligned > 0) {
            Logger.debug(TAG, "align lock start, frame: " + frame + ", isSeeking: " + isSeeking);
            // The wait is bounded at 250 ms per frame during playback and 550 ms when seeking.
            long timeout = isSeeking ? 550 : 250;
            int invalid = size - aligned;
            latch.countDown(invalid);
            latch.await(timeout);
            long end = System.currentTimeMillis();
            Logger.debug(TAG, "align lock end, frame: " + frame + ", cost: " + (end - start));
        }
        // Align render
        for (Runnable r : renderTasks) {
            r.run();
        }
        renderTasks.clear();
    }

    /**
     * Each unaligned layer is live within 200 frames of its range, clamped to 0 and to the slide
     * lifetime. Example: start 1000, end 3000, lifetime 5000 gives 800..3200. Outside that window
     * a loaded (seekable) engine is queued for replacement. Inside it, an unloaded engine is
     * loaded, then the engine is seeked to its position and read.
     */
    private void renderUnaligned(long curr, final boolean isSeeking) {
        if (unalignedPlayers.isEmpty() || resInfo == null) {
            return;
        }
        float slidePlayTime = resInfo.getLifetime();
        List<VideoLayer> removeKeys = new ArrayList<>();
        for (final VideoLayer layer : unalignedPlayers.keySet()) {
            final VideoEngine engine = unalignedPlayers.get(layer);
            if (engine == null) continue;
            float rangeMinFrame = Math.max(layer.startFrame - 200, 0);
            float rangeMaxFrame = Math.min(layer.endFrame + 200, slidePlayTime);
            final String from = VideoLayer.LayerType.NAMES[layer.layerType];
            final SPImageFrameParam iFrameParam = layer.toImageFrameParam();
            // A frame of 3500 in the example above is outside the window, so only the engine is
            // queued.
            if (curr < rangeMinFrame || curr > rangeMaxFrame) {
                float diff = (curr - layer.endFrame);
                if (engine.isSeekable()) {
                    removeKeys.add(layer);
                    Logger.info(TAG, "mutable Video remove, from: " + from + ", resId:" + layer.resId
                            + ", curr: " + curr + ", diff: " + diff);
                }
                continue;
            }
            // isSeekable is the test for a loaded source. While loading, the thumbnail is shown as
            // an image frame unless seeking, and a pause is posted so the freshly loaded decoder
            // does not run ahead.
            if (!engine.isSeekable()) {
                if (!isSeeking && !TextUtils.isEmpty(layer.thumbPath)) {
                    iFrameParam.dataType = 1;
                    iFrameParam.path = layer.thumbPath;
                    displayManager.applyParam(iFrameParam);
                }
                String videoPath = FileUtil.getAssetPath(appContext, layer.resPath);
                engine.setDataSource(videoPath);
                float diff = (curr - layer.startFrame);
                Logger.info(TAG, "unAlign Video load, from: " + from + ", resId:" + layer.resId
                        + ", curr: " + curr + ", diff: " + diff);
                post(new Runnable() {
                    @Override
                    public void run() {
                        engine.pause();
                    }
                });
            }
            // Play length is capped by the layer's range within the slide. Example: a 4000 video
            // at start 1000, end 3000, lifetime 5000 gives min(4000, 2000) = 2000. A frame of 800
            // gives position max(-200, 0) = 0.
            float duration = engine.getDuration();
            duration = Math.min(duration, Math.min(slidePlayTime, layer.endFrame)
                    - layer.startFrame);
            float playPosition = Math.max(curr - layer.startFrame, 0);
            if (!isSeeking) {
                engine.seekTo(playPosition);
            } else {
                engine.setStartTime(playPosition);
            }

            // Past the capped duration, the engine is still seeked but no frame is pushed.
            if (playPosition > duration) {
                continue;
            }
            // 消费帧数据
            if (engine.isFinished()) {
                VideoFrame frame = engine.readFrame();
                if (frame != null && frame.isReady()) {
                    displayManager.pushFrame(layer, frame);
                }
            }
        }
        // Replacement happens after the loop. Each out-of-window layer's engine is removed and a
        // fresh one is added under the same key; for layerType 3 the fresh engine loads no source,
        // which frees the old decoder until the layer is needed again.
        if (!removeKeys.isEmpty()) {
            for (VideoLayer rm : removeKeys) {
                removeUnalignedEngine(rm);
                addVideoEngine(rm);
            }
        }
    }

    /**
     * Posts a resume of every video engine through the listener, to run after the current render
     * pass.
     */
    private void postUpdate(long curr) {
        post(new Runnable() {
            @Override
            public void run() {
                resumeEngines();
            }
        });
    }

    /**
     * During export, unaligned engines other than layerType 3 loop and use loop mode 2; outside
     * export they use mode 1 without looping.
     */
    private void setExportMode(boolean isExport) {
        for (VideoLayer layer : unalignedPlayers.keySet()) {
            VideoEngine engine = unalignedPlayers.get(layer);
            if (engine != null && layer.layerType != 3) {
                engine.setLooping(isExport);
                engine.setLoopMode(isExport ? 2 : 1);
            }
        }
    }

    /**
     * Order is fixed: unaligned engines are loaded and seeked first, then aligned engines are
     * awaited, then a resume is posted.
     */
    private void renderFrame(long frame, boolean isSeeking) {
        renderUnaligned(frame, isSeeking);
        renderAligned(frame, isSeeking);
        postUpdate(frame);
    }

    /* package */ void renderPreview(long frame) {
        renderFrame(frame, false);
    }

    /* package */ void renderExport(long frame) {
        // Export mode is switched on only for this one frame and switched back off right after it.
        setExportMode(true);
        renderFrame(frame, false);
        setExportMode(false);

    }

    /* package */ void exportFrame(long frame) {
        // Audio seeks happen under resLock so they cannot interleave with a source swap in
        // setResParam.
        synchronized (resLock) {
            for (AudioEngine e : effectPlayers.values()) {
                e.seekTo(frame);
            }
        }
        renderExport(frame);
    }

    /* package */ void updateAudio(long frame) {
        for (AudioEngine e : effectPlayers.values()) {
            e.updatePosition(frame);
        }
    }

    /**
     * 是否存在对齐播放的视频图层
     *
     * @return true -- 有
     */
    boolean hasMutableVideo() {
        return hasMutableVideo;
    }

    /**
     * After GL init every video engine is paused, so decoding is then driven only by render calls
     * and posted resumes.
     */
    @Override
    void initRender() {
        displayManager.glInit();
        for (VideoEngine ve : allPlayers.values()) {
            ve.pause();
        }
    }

    @Override
    void uninitRender() {
        Logger.info(TAG, "lifecycle-glUnInit");
        displayManager.glUninit();
        for (VideoEngine ve : allPlayers.values()) {
            ve.reset();
        }
    }

    private void resumeEngines() {
        for (VideoEngine ve : allPlayers.values()) {
            ve.resume();
        }
    }

    /**
     * True when displayManager produces a non-null result for that frame.
     */
    Boolean hasFrameAt(long curr) {
        return displayManager.render(curr) != null;
    }

    /**
     * prepare, finish, play and stop act only on audio engines (play, pause, resume, stop); video
     * engines are driven by the render passes instead.
     */
    @Override
    public void prepare() {
        for (AudioEngine a : effectPlayers.values()) {
            a.play();
        }
    }

    @Override
    public void finish() {
        for (AudioEngine a : effectPlayers.values()) {
            a.pause();
        }
    }

    @Override
    public void play() {
        for (AudioEngine a : effectPlayers.values()) {
            a.resume();
        }
    }

    public void stop() {
        for (AudioEngine a : effectPlayers.values()) {
            a.stop();
        }
    }

    /**
     * Observers are removed first so no setting change reaches engines being torn down. The video,
     * audio and alignment resources are then released and every map is cleared, leaving the
     * manager empty.
     */
    public void destroy() {
        ready = false;
        Logger.info(TAG, "lifecycle-destroy: " + hashCode());
        configManager.deleteObservers();
        displayManager.destroy();
        alignWorker.release();
        for (AudioEngine ae : effectPlayers.values()) {
            ae.release();
        }
        for (VideoEngine ve : allPlayers.values()) {
            ve.destroy();
        }
        allPlayers.clear();
        alignedPlayers.clear();
        unalignedPlayers.clear();
        effectPlayers.clear();
        ready = false;
    }

    /**
     * Mutes video engines only; audio engines are muted through setSoundOff.
     */
    @Override
    public void setMuted(boolean muted) {
        for (VideoEngine v : allPlayers.values()) {
            if (v != null) {
                v.setMuted(muted);
            }
        }
    }

    /**
     * The argument is used as a position: every audio engine seeks to it and that frame is
     * rendered in seeking mode, so aligned engines use alignStartTime and unaligned ones
     * setStartTime.
     */
    @Override
    public void setVolume(float volume) {
        Logger.info(TAG, "operation-seekTo: " + volume);
        for (AudioEngine ae : effectPlayers.values()) {
            ae.seekTo(volume);
        }
        renderFrame((long) volume, true);
    }

    @Override
    public void onError(VideoEngine sender, int errorCode, String msg) {
        Logger.debug(TAG, "decode engine onError:" + errorCode);
        listener.onError(errorCode, msg);
    }

    @Override
    public void post(Runnable runnable) {
        listener.post(runnable);
    }

}
