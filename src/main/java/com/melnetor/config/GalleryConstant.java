/*
 * Gallery request codes and an ad extra key; the three codes differ so their results stay
 * distinguishable.
 */
package com.melnetor.config;

public class GalleryConstant {
    public  static final int REQUEST_CODE_EDITOR = 101;
    public static final int REQUEST_GALLERY = 257;
    public static final int REQUEST_CAMERA = 258;
    public  static final String KEY_SHOW_AD = "gallery_key_show_ad";
}
