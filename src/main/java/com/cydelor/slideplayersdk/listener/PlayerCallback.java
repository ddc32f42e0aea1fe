package com.cydelor.slideplayersdk.listener;

/**
 * What a player view hears from its controller: loading, GL set-up and release, playback state,
 * progress and errors, and where the controller queues render events (what 1) and GL tasks
 * (what 2) on the view's GL thread.
 */
public interface PlayerCallback {
    void onLoadResFinish();

    void onInitFinish();

    void onPlay();

    void onResume();

    void onPause();

    void onStop();

    void onProgress(long position);

    void onError(int errorType, String errorMsg);

    void onEnd();

    void onSeek(long position);

    void onReleased();

    boolean isReady();

    void clearRender();

    void queueEvent(Runnable event);

    void queueDelayedEvent(Runnable event);
}
