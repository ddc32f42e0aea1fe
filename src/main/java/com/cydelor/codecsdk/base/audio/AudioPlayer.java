/*
 * Builds an audio player that decodes a Uri and plays it through an AudioRender on two
 * HandlerQueue threads. prepare() creates the decoder, the render and both queues, and it must run
 * before the other calls. Control calls post P_* messages to the decode queue. The decode thread
 * runs open() in a loop while the consume thread reads frames and writes them to the render. seek,
 * pause and stop block on seekLock until the decode thread calls notifyLock. The volatile flags
 * are the only link between the caller thread and the two loops.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.codec.AudioRender;
import com.cydelor.codecsdk.base.codec.BaseDecoder;
import com.cydelor.codecsdk.base.codec.MediaController;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

// Producer-consumer audio player: the decode thread fills the decoder,
// the consume thread reads frames and writes them to the audio render.
final class AudioPlayer implements MediaController {

    protected Context context;
    protected Uri uri;
    protected AudioRender audioRender;
    protected BaseDecoder decoder;
    protected HandlerQueue decodeThread;
    protected HandlerQueue consumeThread;
    private MediaController.CompletionListener listener;
    private MediaController.ErrorListener callback;
    /**
     * Atomic because the consume thread adds each frame's length to it while seek() sets it from
     * the caller's thread.
     */
    private AtomicLong position = new AtomicLong();
    /**
     * Cross-thread flags polled by both loops; decodeError stays true once set, and after that
     * start, seek, pause and stop return at once.
     */
    private volatile boolean released, paused, decoderBreak, consumerBreak, decoding, decodeError;
    private volatile boolean consuming;
    private AudioInfo audioInfo;
    /**
     * Byte count asked of readFrame per read; computed in prepare().
     */
    private int frameSize;
    private int playerType;
    /**
     * Monitor that waitSignal waits on and notifyLock notifies; callers block on it until the
     * decode thread has handled their message.
     */
    private final byte[] seekLock = new byte[1];
    private volatile boolean stopped = false;
    /**
     * Keeps the application context rather than the one passed in.
     */
    public AudioPlayer(Context context, int type) {
        playerType = type;
        this.context = context.getApplicationContext();
    }

    @Override
    public void setSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void prepare() {
        if (uri == null) {
            Logger.warn(TAG, "audio player prepare mUri is null");
            return;
        }

        // playerType picks the factory class; the decoder is registered with CodecManager inside
        // CodecFactory.
        decoder = CodecFactory.createAudioDecoder(context, playerType);
        decoder.setDecoderListener(new BaseDecoder.DecoderListener() {
            @Override
            public void onComplete(BaseDecoder decoder) {
                if (listener != null) {
                    listener.onComplete(AudioPlayer.this);
                }
            }

            @Override
            public void onProgress(BaseDecoder decoder, float rate) {
            }

            @Override
            public void onError(BaseDecoder decoder, CodecError.ErrorInfo errorInfo) {
                // Setting decodeError makes both loops exit at their next check and turns the
                // later control calls into no-ops.
                decodeError = true;

                if (callback != null) {
                    callback.onError(AudioPlayer.this, errorInfo);
                }
            }
        });
        decoder.setSource(uri);

        audioInfo = decoder.getAudioInfo();
        // The render always comes from the DECODER_MC factory, whatever playerType is.
        audioRender = CodecFactory.createAudioRender(context, CodecFactory.DECODER_MC);
        boolean ret = audioRender.initTrack(audioInfo);
        // Example: 2 channels gives 2 × 1024 × 2 = 4096 bytes per read.
        frameSize = audioInfo.channels * 1024 * 2;

        // On a failed track init the queues are never created, so start, seek, pause and stop
        // later find decodeThread null and post nothing.
        if (!ret) {
            decodeError = true;
            if (callback != null) {
                CodecError.ErrorInfo info = CodecError.AudioTrackError.audioTrackInitFail;
                callback.onError(this, info);
            }
            return;
        }

        // Each queue gets a handler that holds the player weakly, so a queued message does not
        // keep the player alive.
        decodeThread = new HandlerQueue("audio_player_decode");
        consumeThread = new HandlerQueue("audio_player_consume");
        decodeThread.setListener(new PlayerHandler(PRODUCER, new WeakReference<>(this)));
        consumeThread.setListener(new PlayerHandler(CONSUMER, new WeakReference<>(this)));
    }

    @Override
    public void start() {
        Logger.debug(TAG, "audio player START", new Object[0]);
        if (decodeError) {
            return;
        }
        stopped = false;

        // Stops any loop still running from an earlier start, so the new P_DECODE and C_CONSUME
        // start fresh loops.
        interruptDecode();

        if (decodeThread != null) {
            decodeThread.sendEmptyMessage(P_DECODE);

            paused = false;
            // Whatever message reaches the consume handler, it starts runConsumer, which loops
            // until a break flag or released stops it.
            consumeThread.sendEmptyMessage(C_CONSUME);
            resumeRender();
        }
    }

    @Override
    public void seek(long seekTimeUs) {
        Logger.debug(TAG, "audio reader SEEK", new Object[0]);
        Logger.debug(TAG, "audio player seek to : " + seekTimeUs, new Object[0]);

        if (decodeError) {
            return;
        }

        interruptDecode();

        // The range check comes after interruptDecode, so a time below 0 or above the duration
        // still stops playback but seeks nowhere.
        if (seekTimeUs < 0 || seekTimeUs > audioInfo.duration) {
            return;
        }

        if (decodeThread != null) {
            // Drops pending decode requests so the seek runs next.
            decodeThread.removeAllMessages();
            Message message = new Message();
            message.obj = seekTimeUs;
            message.what = P_SEEK;
            decodeThread.sendMessage(message);

            // Returns once the decode thread has flushed, stopped and seeked the render, or when
            // the wait times out.
            waitSignal(LOCK_WAIT_TIME);
        }

        // Position is set even if the wait timed out before the decode thread seeked.
        position.set(seekTimeUs);
    }

    private void waitSignal(long timeout) {
        synchronized (seekLock) {
            ThreadUtils.waitOn(seekLock, timeout);
        }
    }

    /**
     * Runs on the decode thread. P_DECODE loops, while P_SEEK, P_STOP and P_PAUSE each reset
     * decoding and end with notifyLock to release the waiting caller.
     */
    private void handleDecoderMessage(Message message) {
        if (message.what == P_DECODE) {
            decoding = true;
            Logger.debug(TAG, "audio player decoder start");

            while (!released) {
                if (decoderBreak) {
                    Logger.debug(TAG, "audio player decoder break");
                    decoding = false;
                    decoderBreak = false;
                    break;
                }

                if (decodeError) {
                    decoding = false;
                    break;
                }

                if (decoder != null) {
                    boolean ret = decoder.open();
                    // When open() fails and hasMoreFrames() is false, it waits 10 and tries again.
                    // When open() fails and hasMoreFrames() is true, the loop ends as end of
                    // input.
                    if (!ret) {
                        if (!decoder.hasMoreFrames()) {
                            ThreadUtils.sleepQuietly(10L);
                        } else {
                            Logger.info(TAG, "audio player eof break ");
                            decoderBreak = false;
                            decoding = false;
                            break;
                        }
                    }
                }
            }
        } else if (message.what == P_SEEK) {
            decoding = false;
            long newTimeUs = (long) message.obj;
            Logger.debug(TAG, "audio player decoder seekto: " + newTimeUs);

            if (audioRender != null) {
                // The render is flushed and stopped before the decoder moves, so no samples from
                // the old position are played after the seek.
                audioRender.flush();
                audioRender.stop();
                if (decoder != null) {
                    decoder.seek(newTimeUs);
                }
            }
            notifyLock();
        } else if (message.what == P_STOP) {
            decoding = false;
            if (audioRender != null) {
                audioRender.flush();
                audioRender.stop();
                if (decoder != null) {
                    // Stop rewinds the decoder to 0 but reports position as the full duration.
                    decoder.seek(0);
                }

                position.set(audioInfo.duration);
                stopped = true;
            }

            Logger.debug(TAG, "audio player stop success: ");
            notifyLock();
        } else if (message.what == P_PAUSE) {
            decoding = false;
            if (audioRender != null) {
                audioRender.pause();
            }
            notifyLock();
        }
    }

    /**
     * Runs on the consume thread and pulls frames until consumerBreak, decodeError or released
     * ends it.
     */
    private void runConsumer() {
        int channels = audioInfo.channels;
        int sampleRate = audioInfo.sampleRate;
        Logger.debug(TAG, "audio player consumer start");

        consuming = true;

        loop: while (!released) {
            if (consumerBreak) {
                Logger.debug(TAG, "audio player consumer break");
                consumerBreak = false;
                consuming = false;
                break;
            }

            if (decodeError) {
                consuming = false;
                Logger.debug(TAG, "audio player consumer mDecodeError break");
                break;
            }

            // While paused the loop keeps spinning without reading, so it resumes as soon as
            // resumeRender clears the flag.
            if (paused) continue;

            AudioFrame audioFrame = decoder.readFrame(frameSize);
            if (audioFrame == null) {
                Logger.debug(TAG, "audio frame is null", new Object[0]);
                continue;
            }

            // Checked again after the read, because readFrame may return after release() has
            // begun.
            if (released) {
                consuming = false;
                Logger.debug(TAG, "audio player consumer mFlagExit break");
                break;
            }

            // Example: 4096 bytes at 44100 Hz, 2 channels gives 4096 × 1000 / 44100 / 2 / 2 ≈
            // 23.2, truncated to 23.
            long frameDurationUs = (long) ((audioFrame.data.length * 1000d / sampleRate / channels / 2));
            position.getAndAdd(frameDurationUs);
            // An end-of-stream frame still adds to position but is not written.
            if (!audioFrame.isEndOfStream()) {
                audioRender.write(audioFrame.data);
            }
        }
    }

    @Override
    public void pause() {
        Logger.debug(TAG, "audio player PAUSE", new Object[0]);

        if (decodeError) {
            return;
        }
        // paused is set first, so the consumer stops reading before the render is paused on the
        // decode thread.
        paused = true;
        interruptDecode();

        if (decodeThread != null) {
            Message message = new Message();
            message.what = P_PAUSE;
            decodeThread.sendMessage(message);

            waitSignal(LOCK_WAIT_TIME);
        }
    }

    private void resumeRender() {
        if (decodeError) {
            return;
        }
        paused = false;

        if (audioRender != null) {
            audioRender.play();
        }
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "audio player start stop");

        if (decodeError) {
            return;
        }

        interruptDecode();

        if (decodeThread != null) {
            // Pending messages are cleared so P_STOP is the next one handled.
            decodeThread.removeAllMessages();
            decodeThread.sendEmptyMessage(P_STOP);

            waitSignal(LOCK_WAIT_TIME);
        }
    }

    /**
     * Acts only while a decode loop is running. consumerBreak is set only if a consume loop is
     * active, and cancel() lets a blocked decoder call return.
     */
    private void interruptDecode() {
        if (decoding) {
            if (consuming) consumerBreak = true;
            decoderBreak = true;
            if (decoder != null) decoder.cancel();
        }
    }

    private void notifyLock() {
        synchronized (seekLock) {
            ThreadUtils.notifyAllOn(seekLock);
        }
    }

    @Override
    public void release() {
        // Calling release a second time does nothing.
        if (released) return;

        released = true;
        decoding = false;
        paused = false;
        // Wakes any caller still blocked in waitSignal before the queues shut down.
        notifyLock();
        if (decoder != null) decoder.cancel();

        long start = System.currentTimeMillis();
        if (consumeThread != null) consumeThread.shutdown();
        Logger.debug(TAG, "release cost time consumer end: " + (System.currentTimeMillis() - start), new Object[0]);

        start = System.currentTimeMillis();
        if (decodeThread != null) decodeThread.shutdown();
        Logger.debug(TAG, "release cost time decode: " + (System.currentTimeMillis() - start), new Object[0]);

        // Decoder and render are closed only after both queues are shut down, since both loops use
        // them without a lock.
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }

        if (audioRender != null) {
            audioRender.release();
            audioRender = null;
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 until prepare() has read the AudioInfo.
        long duration = 0;
        if (audioInfo != null) {
            duration = audioInfo.duration;
        }
        return duration;
    }

    @Override
    public void setErrorListener(MediaController.ErrorListener callback) {
        this.callback = callback;
    }

    @Override
    public void setVolume(float left, float right) {
        if (audioRender != null) audioRender.setVolume(left, right);
    }

    /**
     * PRODUCER and CONSUMER select the handler role; the P_* and C_* values are message codes, and
     * LOCK_WAIT_TIME is the timeout given to ThreadUtils.waitOn.
     */
    private static final int PRODUCER = 0x01;
    private static final int CONSUMER = 0x02;
    private static final int P_STOP = 0x19;
    private static final int P_DECODE = 0x14;
    private static final int P_SEEK = 0x0A;
    private static final int P_PAUSE = 0x28;
    private static final int C_CONSUME = 0x1E;
    private static final int LOCK_WAIT_TIME = 200;

    private static final String TAG = "IAudioPlayer";

    /**
     * Routes messages from a queue to the player it weakly refers to. A producer handler
     * dispatches by message code, and a consumer handler starts the consume loop; nothing happens
     * once the player has been collected.
     */
    private static final class PlayerHandler implements HandlerQueue.MessageListener {
        private final WeakReference<AudioPlayer> playerRef;
        private final int handlerType;
        public PlayerHandler(int type, WeakReference<AudioPlayer> ref) {
            playerRef = ref;
            handlerType = type;
        }

        @Override
        public void onMessage(Message message) {
            if(null == message) {
                return;
            }

            if(null != playerRef.get()) {
                if (handlerType == PRODUCER) {
                    playerRef.get().handleDecoderMessage(message);
                } else {
                    playerRef.get().runConsumer();
                }
            }
        }
    }
}
