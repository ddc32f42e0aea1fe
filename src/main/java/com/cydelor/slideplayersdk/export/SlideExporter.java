/*
 * Drives rendering of a loaded slide resource into an encoded video file. Resources are loaded
 * into the ExportManager pipeline first, which yields the SlideInfo; startExport then builds an
 * encoder, computes the total duration used for progress, starts a GL render thread and posts
 * three tasks to it: render and encoder setup, audio feeding, and the frame loop. The frame loop
 * and release share the "cancel" and "error" flags in stateFlags. Encoder callbacks are forwarded
 * to the ExportListener on the main thread. release stops the thread, frees the pipeline and
 * encoder, and deletes the output after an error or cancel.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.thread.GlRenderThread;
import com.cydelor.slideplayersdk.controller.ResourceController;
import com.cydelor.slideplayersdk.manager.FlagRegistry;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.model.RenderParam;
import com.cydelor.slideplayersdk.model.SlideInfo;
import com.cydelor.slideplayersdk.param.ResParamBase;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.provider.impl.FileResProvider;
import com.cydelor.slideplayersdk.util.CodecUtil;

/**
 * 导出控制器，主要控制特效渲染出视频的整个过程
 */
public final class SlideExporter implements ResourceController {

    private static final String TAG = "SlideExport";
    private final Context context;
    /**
     * Holds the "cancel" and "error" flags that the frame loop polls before each frame and that
     * release reads; it is cleared at the end of release.
     */
    private final FlagRegistry stateFlags;
    /**
     * Every encoder event and error message reaches the listener through this handler, so
     * listeners are called on the main thread.
     */
    private final Handler mainHandler;
    private final FileResProvider resourceProvider;
    private final ExportManager pipeline;

    /**
     * Replaced on every startExport; its events arrive at exportCallback.
     */
    private EncoderWrapper exporter;
    private GlRenderThread glRenderer;

    /**
     * Set only by pause() while exporting; the frame loop reads it before each frame.
     */
    private boolean paused;
    private boolean exporting;
    /**
     * Used as the divisor for progress; computeDuration keeps it at least 1.
     */
    private long durationMs; // 导出音视频时长
    /**
     * Starts empty; release deletes this path when the export ended with an error or cancel.
     */
    private String outputPath = "";
    private ExportListener listener;

    private RenderParam renderParam;
    private SlideInfo slideInfo;

    public SlideExporter(Context context) {
        this.context = context.getApplicationContext();
        stateFlags = new FlagRegistry();
        mainHandler = new Handler(Looper.getMainLooper());
        resourceProvider = new FileResProvider(this.context);

        // 渲染管线创建，后续使用的全是该对象中的成员
        pipeline = new ExportManager(this.context, new ExportManager.ErrorCallback() {
            @Override
            public void onError(int errCode, String errorMsg) {
                notifyError(errCode, errorMsg);
            }
        });
    }

    /**
     * Resume the export process
     */
    public void resume() {
        paused = false;
        if (glRenderer != null) {
            glRenderer.resume();
        }
        pipeline.pauseAudio();
    }

    /**
     * Pause the export process
     */
    public void pause() {
        if (exporting) {
            paused = true;
        }
        pipeline.resumeAudio();
    }

    public void seekTo(int level) {
        pipeline.setLogLevel(level);
    }

    /**
     * Get the slide info loaded by the pipeline
     *
     * @return Slide info
     */
    public SlideInfo getSlideInfo() {
        return pipeline.getResInfo();
    }

    /**
     * Get configuration manager instance
     *
     * @return Configuration manager
     */
    public SPConfigManager getConfigManager() {
        return pipeline.getConfigManager();
    }

    /**
     * Set export listener callback
     *
     * @param listener Export event listener
     */
    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Register a layer of the given type; only types 5 and 7 are accepted
     *
     * @param layerType Layer type identifier
     * @return Layer ID, or -1 for other types
     */
    @Override
    public int getResourceIndex(int layerType) {
        Log.d(TAG, "register Layer, type: " + layerType);
        ResParamBase layerParam = new ResParamBase();
        layerParam.type = layerType;

        // Only these two types reach the pipeline; any other type returns -1 without registering
        // anything.
        if (layerType == 5 || layerType == 7) {
            return addLayer(layerParam);
        } else {
            return -1;
        }
    }

    @Override
    @Deprecated
    public void setResourceIndex(int unusedIndex) {
    }

    @Override
    public void setResParam(SPResParam param) {
        pipeline.setResParam(param);
    }

    /**
     * Add new layer with the given param
     *
     * @param newLayerParam Layer param
     * @return Layer ID reference
     */
    public int addLayer(ResParamBase newLayerParam) {
        return pipeline.addResParam(newLayerParam);
    }

    /**
     * Set rendering region of a layer
     *
     * @param layerId Layer ID reference
     * @param region  Render area rect
     */
    @Override
    public void setRegion(int layerId, RectF region) {
        pipeline.getDisplayManager().setRegion(layerId, region);
    }

    /**
     * Set rendering parameters, applied when export starts
     *
     * @param param Render parameter object
     */
    @Override
    public void setRenderParam(RenderParam param) {
        // Only stored here; startExport passes it to the pipeline after configure(), so setting it
        // during an export does not affect that run.
        renderParam = param;
    }

    /**
     * Set visibility of a layer
     *
     * @param layerId Layer ID reference
     * @param visible Visibility flag
     */
    public void setLayerVisible(int layerId, boolean visible) {
        pipeline.getDisplayManager().setVisible(layerId, visible);
    }

    /**
     * Load resource json from file and assemble project
     *
     * @param resourcePath Resource directory
     * @param jsonFileName Json file name inside the resource directory
     * @param supportComposite Composite flag passed to the provider and pipeline
     */
    public void loadResource(String resourcePath, String jsonFileName, boolean supportComposite) {
        String jsonFilePath = resourcePath + "/" + jsonFileName;
        // The composite flag is passed to the provider as 1 or 0.
        String jsonContent = resourceProvider.getString(jsonFilePath, supportComposite ? 1 : 0);

        // Empty content aborts before the pipeline is touched, so slideInfo keeps its previous
        // value.
        if (TextUtils.isEmpty(jsonContent)) {
            Logger.error(TAG, "res json is null!");
            return;
        }

        Logger.debug(TAG, "res json: " + jsonContent);

        loadResourceJson(resourcePath, jsonContent, supportComposite);
    }

    /**
     * Load resource and assemble project from JSON content
     *
     * @param resourcePath Resource directory
     * @param jsonContent Resource json content
     * @param supportComposite Composite flag passed to the pipeline
     */
    public void loadResourceJson(String resourcePath, String jsonContent, boolean supportComposite) {
        Logger.debug(TAG, "res json string: " + jsonContent);

        pipeline.loadRes(resourcePath, jsonContent, supportComposite);

        // 获取SlideInfo对象
        slideInfo = pipeline.getResInfo();
    }

    /**
     * Start export to video file
     *
     * @param outputPath Output video file path
     */
    public void startExport(String outputPath) {
        // Both guards return silently; only the empty-path case is logged, and no listener is
        // notified.
        if (TextUtils.isEmpty(outputPath)) {
            Logger.error(TAG, "export error! filePath is null");
            return;
        }

        if (slideInfo == null) {
            return;
        }

        // Configure pipeline
        this.outputPath = outputPath;
        pipeline.configure();
        if (renderParam != null) {
            pipeline.setRenderParam(renderParam);
        }

        // Setup encoder
        int encodeMode = getConfigManager().getSaveEncodeMode();
        // When the device check rejects MediaCodec, mode 2 overrides the configured save mode.
        if (!CodecUtil.shouldUseMediaCodec(context)) {
            encodeMode = 2;
        }
        exporter = new EncoderWrapper(context, encodeMode);
        exporter.setListener(exportCallback);

        // Configure encode params
        EncodeParam encodeParam = new EncodeParam();
        encodeParam.tmpFileDir = getConfigManager().getTmpDir();
        encodeParam.savePath = outputPath;
        encodeParam.video.width = getConfigManager().getTargetResolution().x;
        encodeParam.video.height = getConfigManager().getTargetResolution().y;
        encodeParam.video.frameRate = slideInfo.getFps();

        // Fill audio info
        pipeline.fillAudioInfo(encodeParam);

        // Set before the render tasks are posted, so pause() can mark the run as paused from then
        // on.
        exporting = true;

        // The order matters: durationMs must be ready before progress events arrive, and
        // initRenderer must create the thread before anything is posted, because postToRenderer
        // drops tasks while glRenderer is null. The tasks are posted as setup, then audio, then
        // frames.
        computeDuration();
        initRenderer();
        encodeFrames(encodeParam);
        startAudioEncode();
        startFrameEncode();
    }

    /**
     * Compute total export duration based on audio and video lengths
     */
    private void computeDuration() {
        // Without audio this is the slide lifetime; for example 5000 stays 5000.
        durationMs = slideInfo.getLifetime();

        if (pipeline.hasAudio()) {
            // Audio mode 1 doubles the lifetime, so 5000 becomes 10000. Otherwise the audio length
            // is added up to the lifetime: 3000 ms of audio gives 8000, and 8000 ms of audio is
            // capped to give 10000.
            if (getConfigManager().getAudioMode() == 1) {
                durationMs = slideInfo.getLifetime() * 2;
            } else {
                final long audioDuration = pipeline.getDuration();
                durationMs = slideInfo.getLifetime()
                        + Math.min(slideInfo.getLifetime(), audioDuration);
            }
        }

        // A zero lifetime would give 0, so the duration is raised to 1 to keep the progress
        // division finite.
        durationMs = Math.max(durationMs, 1);
    }

    /**
     * Initialize GL render thread
     */
    private void initRenderer() {
        if (glRenderer == null) {
            glRenderer = new GlRenderThread();
        }
        glRenderer.resume();
        glRenderer.stop();
        glRenderer.start();
    }

    /**
     * Start the pipeline and the encoder on the render thread
     */
    private void encodeFrames(final EncodeParam param) {
        postToRenderer(new Runnable() {
            @Override
            public void run() {
                // Runs on the render thread with its GL context current. onEncodeComplete fires
                // here once setup and encoder start are done, not when the export finishes, and it
                // is called on the render thread rather than the main thread.
                glRenderer.makeCurrent();
                pipeline.initRender();
                exporter.start(param);
                glRenderer.makeCurrent();
                if (listener != null) {
                    listener.onEncodeComplete(SlideExporter.this);
                }
            }
        });
    }

    private void startAudioEncode() {
        postToRenderer(new Runnable() {
            @Override
            public void run() {
                feedAudioFrames();
            }
        });
    }

    /**
     * Start frame-by-frame rendering and encoding loop on render thread
     */
    private void startFrameEncode() {
        postToRenderer(new Runnable() {
            @Override
            public void run() {
                encodeFrameLoop();
            }
        });
    }

    /**
     * Main frame rendering and encoding loop
     */
    private void encodeFrameLoop() {
        // Loop length comes from the slide's frame count, not from durationMs.
        int totalFrames = slideInfo.getFrameCount();

        for (int i = 0; i < totalFrames; ++i) {
            // Check error during export process
            if (hasError()) {
                Logger.warn(TAG, "lifecycle-errorExport: " + hashCode());
                break;
            }

            // Check cancel state during export process
            if (isCancelled()) {
                Logger.warn(TAG, "lifecycle-cancelExport start at encode step: " + hashCode());
                break;
            }

            // The flag only asks the render thread to pause at this point; resume() clears it and
            // resumes the thread.
            if (paused) {
                Logger.warn(TAG, "lifecycle-export-onPause" + hashCode());
                glRenderer.pause();
            }

            ///////////////////////////////////////////////////////////////////////////
            // Render and export logic
            ///////////////////////////////////////////////////////////////////////////
            glRenderer.makeCurrent();

            // Frame time in ms, rounded up: at 30 fps, frame 1 gives ceil(33.33)=34 and frame 30
            // gives 1000.
            long currentTimeMs = (long) Math.ceil(i * 1000f / slideInfo.getFps());

            // Render the frame at this time
            pipeline.renderFrame(currentTimeMs);

            if (listener != null) {
                listener.onFrame(this, currentTimeMs);
            }

            // The frame is built for the encoder's current mode. Its pixels are released right
            // after writeFrame, whether or not the write succeeded.
            VideoFrame frame = pipeline.createFrame(currentTimeMs, exporter.getMode());

            // Feed video frame to encoder
            if (frame != null) {
                boolean success = exporter.writeFrame(frame);
                frame.releasePixels();

                // On a failed write, i becomes -1 so the loop's ++i restarts at frame 0, and the
                // pipeline's audio is flushed; each later failure restarts the loop again.
                if (!success) {
                    Logger.error(TAG, "\u786c\u7f16\u7801\u5931\u8d25\u4e86\uff0c\u7f16\u7801\u5668\u5185\u90e8\u4f1a\u81ea\u52a8\u5207\u6362\u5230\u8f6f\u7f16\u7801\uff0c\u4e00\u5207\u9700\u8981\u4ece\u96f6\u5f00");
                    i = -1;
                    pipeline.flushAudio();
                }
            }
        }

        // A cancelled run skips the final video flush, while a run stopped by an error still
        // flushes.
        if (!isCancelled()) {
            exporter.flushVideo();
        }
    }

    /**
     * Feed audio frames to encoder
     */
    private void feedAudioFrames() {
        // Each audio frame is written until the end-of-stream frame arrives; that frame is not
        // written but triggers the encoder's audio flush.
        pipeline.exportAudio(new ExportManager.FrameCallback() {
            @Override
            public void onFrame(AudioFrame frame) {
                if (!frame.isEndOfStream()) {
                    exporter.writeFrame(frame);
                } else {
                    exporter.flushAudio();
                }
            }
        });
    }

    /**
     * Stop the encoder and the pipeline on the render thread
     */
    private void finishExport() {
        // Posted so that stopping the encoder and tearing down rendering run on the GL thread with
        // its context current; onRelease is called from that thread.
        postToRenderer(new Runnable() {
            @Override
            public void run() {
                exporter.cancel();
                glRenderer.makeCurrent();
                pipeline.uninitRender();
                if (listener != null) {
                    listener.onRelease(SlideExporter.this);
                }
            }
        });
    }

    /**
     * Cancel export to video
     */
    public void cancel() {
        // Works before startExport because exporter may be null. The cancel flag stops the frame
        // loop at its next check and makes release delete the output.
        if (exporter != null) {
            exporter.cancel();
        }
        if (pipeline != null) {
            pipeline.releaseAudio();
        }
        stateFlags.setFlag("cancel");
        exporting = false;
    }

    /**
     * Release export resources; the output file is deleted after an error or cancel
     */
    public void release() {
        // Read before cancel() below, which always sets the cancel flag; reading it afterwards
        // would make every release delete the output file.
        boolean cancelled = hasError() || isCancelled();

        // paused is cleared and the thread resumed so that a paused render thread can process the
        // finishExport task, which is posted before stop is called.
        if (glRenderer != null) {
            paused = false;
            glRenderer.resume();
            cancel();
            finishExport();
            glRenderer.stop();
            // Nulling the thread makes later posts no-ops and makes a second release skip this
            // block.
            glRenderer = null;
        }

        pipeline.finish();

        if (exporter != null) {
            exporter.release();
        }

        if (cancelled) {
            ArchiveUtils.deleteFile(outputPath);
        }

        // Clearing the flags lets this instance run a new export without a stale cancel or error
        // stopping its frame loop.
        stateFlags.clear();
    }

    /**
     * Post runnable task to render thread
     *
     * @param task Task to execute
     */
    private void postToRenderer(Runnable task) {
        if (glRenderer != null) {
            // Tasks are dropped without notice when there is no render thread, that is, before
            // startExport or after release.
            glRenderer.postEvent(task);
        }
    }

    /**
     * Check whether export process has error state
     *
     * @return True if error occurred
     */
    private boolean hasError() {
        return stateFlags != null && stateFlags.isFlagged("error");
    }

    /**
     * Check whether export is cancelled
     *
     * @return True if cancelled
     */
    private boolean isCancelled() {
        return stateFlags != null && stateFlags.isFlagged("cancel");
    }

    /**
     * Each callback reads the listener when the encoder event occurs and posts the delivery to the
     * main thread, so a listener set after the post is not used for that event.
     */
    private final EncoderWrapper.EncoderListener exportCallback = new EncoderWrapper.EncoderListener() {
        @Override
        public void onStart(EncoderWrapper exporter) {
            Logger.info(TAG, "lifecycle-OnExportStart");
            final ExportListener listener = SlideExporter.this.listener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(SlideExporter.this);
                    }
                }
            });
        }

        @Override
        public void onProgress(EncoderWrapper exporter, final float progress) {
            // Progress is divided by durationMs and truncated to thousandths: 2500 of 8000 gives
            // 0.3125, then 312, then 0.312. Values above 1 are capped at delivery.
            final float value = (long) (progress / durationMs * 1000) * 0.001f;
            Logger.debug(TAG, "OnExportProgress:" + value);
            final ExportListener listener = SlideExporter.this.listener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(SlideExporter.this, Math.min(1, value));
                    }
                }
            });
        }

        @Override
        public void onFinish(EncoderWrapper exporter, final String path) {
            Logger.info(TAG, "lifecycle-onExportFinish");
            final ExportListener listener = SlideExporter.this.listener;
            // Cleared on the callback's thread before posting, so a pause() issued after the
            // finish no longer sets paused.
            exporting = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(SlideExporter.this, path);
                    }
                }
            });
        }

        @Override
        public void onCancel(EncoderWrapper exporter) {
            Logger.info(TAG, "lifecycle-cancelExport");
            final ExportListener listener = SlideExporter.this.listener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCancel(SlideExporter.this);
                    }
                }
            });
        }

        @Override
        public void onError(EncoderWrapper exporter, final int errorCode) {
            Logger.info(TAG, "lifecycle-onExportError: " + errorCode);
            final ExportListener listener = SlideExporter.this.listener;
            exporting = false;
            // The error flag stops the frame loop at its next check and makes release delete the
            // output file.
            stateFlags.setFlag("error");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(SlideExporter.this, errorCode);
                    }
                }
            });
        }

        @Override
        public void onErrorDetail(EncoderWrapper exporter, final int errorCode, final String errorMsg) {
            notifyError(errorCode, errorMsg);
        }
    };

    /**
     * Shared by pipeline errors from the constructor's callback and by detailed encoder errors;
     * both are delivered as onErrorWithMessage on the main thread, separately from onError.
     */
    private void notifyError(final int errorCode, final String errorMsg) {
        final ExportListener listener = SlideExporter.this.listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onErrorWithMessage(SlideExporter.this, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Export event listener interface
     */
    public interface ExportListener {
        /**
         * Encoder-driven events and onErrorWithMessage arrive on the main thread, while onFrame,
         * onEncodeComplete and onRelease are called on the render thread.
         */
        void onStart(SlideExporter exporter);

        void onFinish(SlideExporter exporter, String outputPath);

        void onCancel(SlideExporter exporter);

        void onError(SlideExporter exporter, int errorCode);

        void onErrorWithMessage(SlideExporter exporter, int errorCode, String errorMsg);

        void onProgress(SlideExporter exporter, float progress);

        void onFrame(SlideExporter exporter, long frameTimeMs);

        void onEncodeComplete(SlideExporter exporter);

        void onRelease(SlideExporter exporter);
    }
}
