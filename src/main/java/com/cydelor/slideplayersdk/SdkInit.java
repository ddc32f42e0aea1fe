/*
 * Initialises the SDK by handing the context to the SPControlManager singleton, then calling
 * FFmpegUtil.initFFmpeg.
 */
package com.cydelor.slideplayersdk;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.slideplayersdk.control.SPControlManager;

public class SdkInit {

    public static void init(Context context) {
        SPControlManager.getInstance().setContext(context);
        FFmpegUtil.initFFmpeg();
    }
}
