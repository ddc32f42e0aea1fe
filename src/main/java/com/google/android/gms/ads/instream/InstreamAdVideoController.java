/*
 * Adapts a VideoController for instream ads, and every call goes straight to the wrapped
 * controller. Mute and unmute map onto mute(true) and mute(false), and lifecycle listeners are
 * wrapped before they are registered. No state is held beyond the controller reference.
 */
package com.google.android.gms.ads.instream;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.instream.client.zzi;

public final class InstreamAdVideoController {
  private final VideoController zzbsq;

  public InstreamAdVideoController(VideoController videoController) {
    this.zzbsq = videoController;
  }

  public final float getVideoDuration() {
    return this.zzbsq.getVideoDuration();
  }

  public final float getVideoCurrentTime() {
    return this.zzbsq.getVideoCurrentTime();
  }

  public final float getAspectRatio() {
    return this.zzbsq.getAspectRatio();
  }

  public final boolean isMuted() {
    return this.zzbsq.isMuted();
  }

  public final boolean isPaused() {
    // Only playback state 2 counts as paused; any other state reports false.
    return this.zzbsq.getPlaybackState() == 2;
  }

  public final void mute() {
    this.zzbsq.mute(true);
  }

  public final void unmute() {
    this.zzbsq.mute(false);
  }

  public final void pause() {
    this.zzbsq.pause();
  }

  public final void play() {
    this.zzbsq.play();
  }

  public final void setVideoLifecycleCallback(InstreamAdVideoController.VideoLifecycleCallback adCallback) {
    // Each call registers a new zzi wrapper around the given callback with the underlying
    // controller.
    this.zzbsq.setVideoLifecycleCallbacks(new zzi(adCallback));
  }

  /**
   * Every method is an empty default, so subclasses override only the events they need.
   */
  public static class VideoLifecycleCallback {
    public void onVideoPlay() {
    }

    public void onVideoPause() {
    }

    public void onVideoEnd() {
    }

    public void onVideoMute() {
    }

    public void onVideoUnmute() {
    }
  }
}
