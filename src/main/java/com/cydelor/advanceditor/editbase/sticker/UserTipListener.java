/*
 * Declares the tip codes passed to showTip, with separate codes to show and to hide each prompt.
 */
package com.cydelor.advanceditor.editbase.sticker;

public interface UserTipListener {

    int USER_TIP_SHOW_NO_FACE = 0x1001;
    int USER_TIP_SHOW_FRONT_CAMERA = 0x1002;
    int USER_TIP_SHOW_BACK_CAMERA = 0x1004;


    int USER_TIP_SHOW_LANDSCAPE = 0x1008;       //横屏视频提示框显示
    int USER_TIP_SHOW_PORTRAIT = 0x1006;        //竖屏视频提示框显示

    /******************提示语显示*******************/
    int USER_TIP_SHOW_MOUTH_OPEN = 0x1010;      //请张开嘴显示
    int USER_TIP_SHOW_VIDEO_OPEN = 0x1012;
    int USER_TIP_SHOW_EYE_BLINK = 0x1013;


    /******************提示语隐藏*******************/
    int USER_TIP_HIDE_NO_FACE = 0x1000;
    int USER_TIP_HIDE_FRONT_CAMERA = 0x1003;
    int USER_TIP_HIDE_BACK_CAMERA = 0x1005;
    int USER_TIP_HIDE_LANDSCAPE = 0x1009;
    int USER_TIP_HIDE_PORTRAIT = 0x1007;
    int USER_TIP_HIDE_MOUTH_OPEN = 0x1011;

    int USER_TIP_HIDE_EYE_BLINK = 0x1014;

    /**
     * The codes are not single bits, so or-ing two gives another code: 0x1001 | 0x1002 is 0x1003,
     * which is USER_TIP_HIDE_FRONT_CAMERA.
     */
    void showTip(int mask);
}
