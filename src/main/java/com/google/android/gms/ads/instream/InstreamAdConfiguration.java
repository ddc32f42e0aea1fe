/*
 * Holds an instream ad's settings: the ad unit ID and video aspect ratio are fixed at
 * construction, and an ad request can be attached later. Getters return fields as stored, and
 * nothing checks the ratio against the two constants.
 */
package com.google.android.gms.ads.instream;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.zzzc;

@zzzc
public class InstreamAdConfiguration {
  public static final int VIDEO_ASPECT_RATIO_LANDSCAPE = 1;
  public static final int VIDEO_ASPECT_RATIO_PORTRAIT = 2;
  private final String adUnitId;
  private final int videoAspectRatio;
  /**
   * Stays null until setAdRequest is called, so getAdRequest may return null.
   */
  private AdRequest zzbsp;

  public InstreamAdConfiguration(String adUnitId, @InstreamAdVideoAspectRatio int videoAspectRatio) {
    this.adUnitId = adUnitId;
    this.videoAspectRatio = videoAspectRatio;
  }

  public AdRequest getAdRequest() {
    return this.zzbsp;
  }

  public void setAdRequest(AdRequest adRequest) {
    this.zzbsp = adRequest;
  }

  public int getVideoAspectRatio() {
    return this.videoAspectRatio;
  }

  public String getAdUnitId() {
    return this.adUnitId;
  }

  public @interface InstreamAdVideoAspectRatio {
  }

}
