/*
 * Wraps an audio frame reader. setPath, then load, reads the source's AudioInfo; prepare starts
 * the reader; start sets the output listener and the range to decode. The path must be set before
 * load, and until load runs getInfo returns a default AudioInfo.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.codec.BaseMediaProcessor;

class AudioSource {
    private final BaseMediaProcessor player;
    private final Context context;
    private AudioInfo info = new AudioInfo();
    private String path;
    private int mode = 0;

    AudioSource(Context context) {
        this.context = context.getApplicationContext();
        player = CodecFactory.createAudioFrameReader(context);
    }

    void setPath(String audioPath) {
        path = audioPath;
    }

    AudioInfo getInfo() {
        return info;
    }

    void load() {
        player.setSource(Uri.parse(path));
        info = player.getAudioInfo();
    }

    void prepare() {
        player.start();
        player.onStart();
    }

    void start(int audioEnd, BaseMediaProcessor.OutputListener l) {
        player.setOutputListener(l);
        // The end is the smaller of audioEnd and the source duration, e.g. 5000000 and 3000000
        // give 3000000. With mode 1 audioEnd also becomes the loop point; otherwise -1 is passed.
        long endUs = Math.min(audioEnd, info.duration);
        long loopUs = mode == 1 ? audioEnd : -1;

        player.setRangeUs(0, endUs, loopUs);
    }

    void pause() {
        player.onFinish();
    }

    void stop() {
        player.stop();
    }

    void release() {
        player.release();
    }

    void reset() {
        player.destroy();
    }
}
