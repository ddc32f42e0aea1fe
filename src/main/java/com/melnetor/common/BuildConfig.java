package com.melnetor.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnetor.common";
  public static final String BUILD_TYPE = "release";
  public static final String INTENT_FILTER = "lite";
  public static final boolean USE_NEW_ERP = true;
  public static final String APPLICATION_ID_HOST = "sweet.selfie.lite";
  public static final String AD_ID_GOOGLE = "YOUR_ADMOB_APP_ID";
  public static final String AD_ID_CLOUDMOB = "YOUR_CLOUDMOB_APP_ID";
  public static final String AD_ID_INMOBI = "YOUR_INMOBI_ACCOUNT_ID";
  public static final String FLURRY_KEY_RELEASE = "YOUR_FLURRY_API_KEY";
  public static final int MAIN_SPLASH_INTERSTITIAL = 249;
  public static final int MAIN_TOP_1ST = 250;
  public static final int VIDEO_AD = 299;
  public static final int GIFT_BOX_INTERSTITIAL = 251;
  public static final int GALLERY_TOP_BANNER = 252;
  public static final int MAIN_TOP_2ND = 296;
  public static final int SHARE_INTERSTITIAL = 254;
  public static final int SHARE_NATIVE = 255;
  public static final int SHOP_LIST_FILTER = 33;
  public static final int SHOP_LIST_COLLAGE = 34;
  public static final int SHOP_RESOURCE_DOWNLOAD = 297;
  public static final int COLLAGE_GALLERY_TOP_BANNER = 298;
  public static final int NORMAL_GALLERY_ZERO = 106;
  public static final int MAIN_SPLASH_NATIVE = 300;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
}
