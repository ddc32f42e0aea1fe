/*
 * Decodes video into a SurfaceTexture and publishes each decoded frame as one reused VideoFrame
 * that carries the GL texture id, size, rotation and presentation time instead of pixels. The
 * constructor builds a detached SurfaceTexture, its wrapper and a frame-available listener. The
 * listener and the output path share frameLimiter: the decode path acquires it after the first
 * frame, and frame callbacks release it. pause attaches a texture to the current GL context,
 * resume latches the newest image, releaseGlResources detaches it, and reset releases the limiter
 * before tearing down the surface and base state.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.observer.CodecStatus;
import com.cydelor.codecsdk.base.lock.PermitSemaphore;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;

import java.lang.ref.WeakReference;

/**
 * 仅提供解码后的 SurfaceTexture
 */
final class SurfaceDecoder extends MediaCodecVideoDecoder {

    /**
     * One frame object is reused for every output, and readFrame returns this same instance, so
     * callers see its fields change as each buffer is handled.
     */
    private final VideoFrame frameInfo;

    private volatile boolean firstFrame = true;
    /**
     * Starts with zero permits; permits come only from frame callbacks after the first one and
     * from reset.
     */
    private final PermitSemaphore frameLimiter;

    // ***************** CodecSDK init method *****************
    public SurfaceDecoder(Context context) {

        super(context);

        frameInfo = new VideoFrame(1, 1, 6);
        frameLimiter = new PermitSemaphore(0);

        // Status reports call back into this decoder, and setLooping later changes the where
        // label.
        observable = CodecStatus.createDefault("Decode-MediaCodec");
        observable.setCallback(this);

        applyRetryConfig();
    }

    private void applyRetryConfig() {
        // Reuses a SurfaceTexture the base class already holds. A new one is detached at once so
        // that whichever GL context later calls pause can attach it.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            surfaceTexture.detachFromGLContext();
        }
        surfaceWrapper = new SurfaceTextureWrapper();
        surfaceWrapper.setSurfaceTexture(surfaceTexture);

        registerFrameListener();
    }

    private void registerFrameListener() {
        // This guard keeps repeated calls from replacing the listener already on the wrapper.
        if (surfaceWrapper.hasFrameListener()) {
            return;
        }
        surfaceWrapper.setFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // The first frame callback adds no permit and every later one adds one, pairing
                // with the wait in handleOutputBuffer.
                if (!firstFrame) {
                    resetFrameLimiter();
                }
                firstFrame = false;
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        // Uses the looping field rather than the argument to pick the label.
        if (this.looping) {
            observable.setWhere("T-同步");
        } else {
            observable.setWhere("T-异步");
        }
    }
    // ***************** CodecSDK init method *****************

    /***************** Consumer method *****************/

    /**
     * Creates the message thread of this decoder.
     */
    @Override
    protected void initMessageThread() {
        // Putting hashCode in the name gives each decoder instance its own handler name.
        String name = "Decode-MediaCodec-" + hashCode();
        filter = HandlerFactory.getInstance().create(name);
        // The forwarder holds this decoder weakly, so the handler does not keep it alive.
        filter.setListener(new SurfaceMessageForwarder(new WeakReference<>(this)));
    }

    @Override
    public void pause() {
        // A texture id of 0 means no texture is attached. Generating and attaching only in that
        // case keeps repeated calls from creating extra textures, and flags then carries the new
        // id.
        if (surfaceWrapper != null && surfaceWrapper.textureId == 0) {
            surfaceWrapper.generateTexture();
            surfaceWrapper.attachToContext();
            frameInfo.setFlags(surfaceWrapper.getTextureId());
        }
    }

    @Override
    public void releaseGlResources() {
        // Acts only while a texture is attached. Clearing flags and ready makes getCurrentTimeUs
        // report no usable frame.
        if (surfaceWrapper != null && surfaceWrapper.textureId != 0) {
            surfaceWrapper.detachFromContext();
            surfaceWrapper.releaseTexture();

            frameInfo.setFlags(0);
            frameInfo.setReady(false);
        }
    }

    @Override
    public void resume() {
        if (surfaceWrapper != null) {
            // Latches the latest decoded image into the attached texture.
            surfaceWrapper.updateTexImage();
        }
    }

    private void releaseSurface() {
        if (surfaceWrapper != null) {
            surfaceWrapper.releaseSurface();
        }
    }

    @Override
    public VideoFrame readFrame() {
        return frameInfo;
    }

    @Override
    public void reset() {
        // Adds a permit first, so that a decode thread waiting in setFrameDelay is not left
        // blocked while the surface and base state are torn down.
        resetFrameLimiter();
        releaseSurface();
        super.reset();
    }

    /***************** Update method *****************/

    private void resetFrameLimiter() {
        if (frameLimiter != null) {
            frameLimiter.release();
        }
    }

    private void setFrameDelay(long delay) {
        if (frameLimiter != null) {
            // Blocks the calling decode thread on the limiter, bounded by delay.
            frameLimiter.acquire(delay);
        }
    }

    @Override
    protected void handleOutputBuffer(OutputBuffer buffer, boolean output) {

        // The buffer is released with true before the frame fields are updated.
        buffer.release(true);

        // After the first decoded frame, wait on the limiter (longer when looping)
        if (decodedFrames == 1) {
            // Only the first decoded frame waits, with a bound of 250 when looping and 40
            // otherwise; later frames skip the limiter.
            setFrameDelay(looping ? 250 : 40);
        }

        frameInfo.setSize(videoInfo.width, videoInfo.height);
        // Pixels are null because the image lives in the texture whose id is stored in flags.
        frameInfo.setPixels(null);
        frameInfo.setRotation(videoInfo.rotation);
        frameInfo.setTimestamp(buffer.getPts());
        frameInfo.setFlags(surfaceWrapper.getTextureId());
        frameInfo.setReady(true);

        // When output is false, the frame is still updated and marked ready, but listeners are not
        // notified.
        if (output) {
            notifyFrame(frameInfo);
        }
    }

    /***************** Getter method *****************/

    @Override
    protected long getCurrentTimeUs() {
        if (frameInfo != null && frameInfo.isReady()) {
            return frameInfo.getTimestamp();
        }
        // -100 signals that no frame is ready, for example before the first output or after
        // releaseGlResources.
        return -100;
    }

    /***************** InnerClass method *****************/

    private static final class SurfaceMessageForwarder implements HandlerQueue.MessageListener {

        WeakReference<SurfaceDecoder> decoderRef;

        public SurfaceMessageForwarder(WeakReference<SurfaceDecoder> decoderRef) {
            this.decoderRef = decoderRef;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Messages that reach an already collected decoder are dropped.
            SurfaceDecoder decoder = decoderRef.get();
            if (decoder != null) {
                decoder.handleDecodeMessage(msg);
            }
        }
    }
}
