/*
 * Finds the output MediaFormat an encoder produces for a given EncodeParam by running a throwaway
 * encoder for one frame. It draws a single texture into the encoder's input surface through an EGL
 * context shared with the calling thread's current one. It then waits up to one second for a
 * format-change or error callback. Everything is released and the captured format is returned, or
 * null when no format arrived.
 */
package com.cydelor.codecsdk.mediacodec.format;

import android.content.Context;
import android.media.MediaFormat;
import android.opengl.EGL14;

import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.mediacodec.encoder.video.VideoEncoderBase;
import com.cydelor.opengllib.egl.EglContext;
import com.cydelor.opengllib.render.TextureRender;
import com.cydelor.opengllib.texture.GlTexture;

public final class FormatProber {

    public static MediaFormat probeFormat(Context context, EncodeParam param) {
        // The lock and the one-element array are shared with the listener callbacks, which may run
        // on the encoder's thread.
        final byte[] lock = new byte[1];
        final MediaFormat[] formats = new MediaFormat[1];

        VideoEncoderBase.VideoFormatListener videoFormatListener = new VideoEncoderBase.VideoFormatListener() {
            @Override
            public void onFormatChanged(VideoEncoderBase videoEnc, TrackInfo track) {
                synchronized (lock) {
                    formats[0] = track.mMediaFormat;
                    lock.notifyAll();
                }
            }
        };

        VideoEncoderBase.VideoErrorListener videoErrorListener = new VideoEncoderBase.VideoErrorListener() {
            @Override
            public void onErrorInfo(Object videoEnc, CodecError.ErrorInfo errorInfo) {
                handleError((VideoEncoderBase) videoEnc, errorInfo);
            }

            public void handleError(VideoEncoderBase videoEnc, CodecError.ErrorInfo errorInfo) {
                synchronized (lock) {
                    // An error only wakes the waiter, so formats[0] stays null and the method
                    // returns null.
                    lock.notifyAll();
                }
            }
        };

        VideoEncoderBase encoder = VideoEncoderBase.create(context);
        encoder.setFormatListener(videoFormatListener);
        encoder.setErrorListener(videoErrorListener);
        encoder.start(param);

        EglContext eglContext = EglContext.create(2);
        eglContext.createContext(EGL14.eglGetCurrentContext());
        eglContext.createSurface(0, 0, encoder.getInputSurface());
        eglContext.makeCurrent();
        TextureRender render = new TextureRender();
        render.initProgram();
        render.setTexture(new GlTexture(1, false));
        render.draw();   //启动编码
        eglContext.swapBuffers();
        synchronized (lock) {
            try {
                // If the callback fires before this wait starts, the wake-up is missed, but
                // formats[0] is already set and the result is still returned after the full
                // second.
                lock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        render.release();
        encoder.release();
        eglContext.release();

        // Null when the wait timed out or an error was reported.
        return formats[0];
    }

}
