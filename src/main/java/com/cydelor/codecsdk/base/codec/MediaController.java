/*
 * Playback control contract for a media player: setting the source and preparing it, start, pause,
 * seek and stop, volume and duration, and release. Errors are reported through an ErrorListener,
 * and CompletionListener is declared for end-of-playback notification.
 */
package com.cydelor.codecsdk.base.codec;

import android.net.Uri;

import com.cydelor.codecsdk.base.error.CodecError;

public interface MediaController {

    void setSource(Uri uri);

    void start();

    void seek(long position);

    void stop();

    void release();

    void setVolume(float leftVolume, float rightVolume);

    long getDuration();

    void pause();

    void prepare();

    void setErrorListener(ErrorListener errorListener);

    interface CompletionListener {
        /**
         * 播放完成
         */
        void onComplete(MediaController player);
    }

    interface ErrorListener {
        void onError(MediaController player, CodecError.ErrorInfo errorInfo);
    }

}
