/*
 * Holds one process-wide player that wraps a MediaPlayer, with lifecycle calls forwarded to it.
 * Each play call discards the current MediaPlayer and builds a new one for the given URL. URLs
 * starting with "http" prepare asynchronously and start in onPrepared, while other URLs prepare
 * synchronously. A set of flags carries a pause or resume that arrives during async preparation
 * until the player is ready.
 */
package com.rendalia.selfie.statictemplate.music.local;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * 音频播放管理（单例）
 */
public class AudioPlayManager {
    /**
     * The holder class is initialized on first access, and the JVM's class initialization makes
     * that creation happen once.
     */
    public static AudioPlayManager getInstance() {
        return AudioPlayManager.SHolder.sInstance;
    }


    private static class SHolder {
        private final static AudioPlayManager sInstance = new AudioPlayManager();
    }

    /**
     * A single wrapper is reused across all play calls, and only its inner MediaPlayer is
     * replaced.
     */
    private MyAudioPlayer myPlayer;

    private AudioPlayManager() {
        myPlayer = new MyAudioPlayer();
    }

    public void play(Context context, String audioUrl) {
        // load only stores the context and URL, and start does the actual setup.
        myPlayer.load(context, audioUrl).start();
    }

    public void onResume() {
        myPlayer.onResume();
    }

    public void onPause() {
        myPlayer.onPause();
    }

    /**
     * Stop comes before release. Afterwards the MediaPlayer field is null, and a later play builds
     * a new one.
     */
    public void onDestroy() {
        myPlayer.onStop();
        myPlayer.onDestroy();
    }



    /**
     * Only the error and prepared callbacks act. The buffering, completion and click callbacks are
     * empty.
     */
    private static class MyAudioPlayer implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            View.OnClickListener {
        private Context context;
        private MediaPlayer mediaPlayer;
        private String audio_url;
        /**
         * Any URL with the "http" prefix, https included, takes the asynchronous prepare path.
         */
        private boolean isHttpAudio;
        private boolean isPlayBeforeActivityOnPause = false;
        /**
         * isPreparing is true from prepareAsync until onPrepared.
         */
        private boolean isPreparing = false;
        /**
         * isPausedWhilePreparing holds back the automatic start in onPrepared.
         */
        private boolean isPausedWhilePreparing = false;

        MyAudioPlayer load(Context context, String audio_url) {
            this.context = context;
            this.audio_url = audio_url;
            isHttpAudio = audio_url != null && audio_url.startsWith("http");
            return this;
        }

        void start() {
            // Releasing first keeps at most one MediaPlayer alive, and the flags are reset for the
            // new source.
            release();
            isPreparing = false;
            isPausedWhilePreparing = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            try {
                mediaPlayer.setDataSource(context, Uri.parse(audio_url));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (isHttpAudio) {
                    isPreparing = true;
                    mediaPlayer.prepareAsync();//准备(异步)
                } else {
                    mediaPlayer.prepare();//准备(同步)
                }
            } catch (IOException e) {
                // Only IOException is caught. The toast uses the context passed in by the latest
                // play call.
                Toast.makeText(context, "play error", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes MediaPlayer also call OnCompletionListener, which is empty
            // here. release() clears the field, so later play, pause and stop calls see null.
            Toast.makeText(context, "play error", Toast.LENGTH_SHORT).show();
            release();
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            isPreparing = false;
            // A pause that arrived during preparation leaves the player ready but silent until
            // onResume starts it.
            if (isPausedWhilePreparing) {
                return;
            }
            play();
        }



        //生命周期
        //-------------------------------------------------------------------------------------
        //pause + resume
        void onPause() {
            // An unprepared player cannot be paused, so this records the intent instead. Trace one
            // case: onPause, then onPrepared (which returns without starting), then onResume,
            // which calls play().
            if (isPreparing) {
                isPausedWhilePreparing = true;
                isPlayBeforeActivityOnPause = true;
                return;
            }
            // Only a player that was actually playing gets restarted on resume.
            isPlayBeforeActivityOnPause = mediaPlayer != null && mediaPlayer.isPlaying();
            pause();
        }

        void onResume() {
            isPausedWhilePreparing = false;
            // If preparation is still running, clearing the flag above lets onPrepared start
            // playback itself.
            if (isPlayBeforeActivityOnPause && !isPreparing) {
                play();
            }
        }

        //stop + release
        void onStop() {
            stop();
        }

        void onDestroy() {
            release();
        }



        //mediaPlayer
        //-------------------------------------------------------------------------------------
        private void play() {
            if (mediaPlayer != null) {
                mediaPlayer.start();//播放
            }
        }

        private void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();//暂停
            }
        }

        private void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }

        private void release() {
            if (mediaPlayer != null) {
                try {
                    // If isPlaying throws IllegalStateException, the catch leaves the field set to
                    // the old player.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (IllegalStateException e) {
                    //忽略释放时的状态异常
                }
            }
        }



    }
}
