/*
 * Chooses between encoders based on the platform level and the device model, logging the model
 * each time it decides.
 */
package com.cydelor.slideplayersdk.util;

import android.content.Context;
import android.os.Build;

import com.cydelor.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * util to change encode mediacodec or ffmpeg
 */

public class CodecUtil {

    private static final Set<String> whitelistModels = new HashSet<>();
    private static final Set<String> mediaCodecModels = new HashSet<>();

    private static int counter = 0;

    static {
        whitelistModels.add("SM-N900");

        mediaCodecModels.add("SM-N920K");
    }

    public static boolean shouldUseMediaCodec(Context context) {
        // API 19 and lower get the ffmpeg path; every later level returns true whatever the model
        // or context.
        if (Build.VERSION.SDK_INT <= 19) {
            Logger.verbose("CodecUtil", "api <= 19, use ffmpeg encode, device model: " + Build.MODEL);
            return false;
        }

        Logger.verbose("CodecUtil", "use mediaCodec encode, device model: " + Build.MODEL);
        return true;
    }

    public static boolean isWhitelistedModel() {
        Logger.verbose("CodecUtil", "device model: " + Build.MODEL);
        // Exact, case-sensitive match of Build.MODEL against mediaCodecModels.
        if (mediaCodecModels.contains(Build.MODEL)) {
            return true;
        }

        return false;
    }
}
