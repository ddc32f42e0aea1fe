package com.google.android.gms.ads.impl;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int s1 = 2131690122;
    public static final int s2 = 2131690123;
    public static final int s3 = 2131690124;
    public static final int s4 = 2131690125;
    public static final int s5 = 2131690126;
    public static final int s6 = 2131690127;
    public static final int s7 = 2131690128;
  }
}
