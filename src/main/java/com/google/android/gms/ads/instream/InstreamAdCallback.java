/*
 * No-op callbacks for instream ad showing; subclasses override them, and failures carry one of
 * three error codes.
 */
package com.google.android.gms.ads.instream;

public class InstreamAdCallback {
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  public static final int ERROR_CODE_AD_REUSED = 1;
  public static final int ERROR_CODE_AD_DESTROYED = 2;

  public void onInstreamAdShow() {}
  public void onInstreamAdFailedToShow(int errorCode) {}
}
