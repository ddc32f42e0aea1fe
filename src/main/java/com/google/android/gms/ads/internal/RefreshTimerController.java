/*
 * Lets callers pause, resume or immediately trigger an ad's refresh timer.
 */
package com.google.android.gms.ads.internal;

public interface RefreshTimerController {
  void pauseRefreshTimer();

  void forceRefresh();

  void resumeRefreshTimer();
}
