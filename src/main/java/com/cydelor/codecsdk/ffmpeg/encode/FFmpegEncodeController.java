/*
 * Encode controller that only sets mode to CodecFactory.DECODER_FF and leaves all other behaviour
 * to EncodeController.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import android.content.Context;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.codec.EncodeController;

public final class FFmpegEncodeController extends EncodeController {
    public FFmpegEncodeController(Context context) {
        super(context);
        this.mode = CodecFactory.DECODER_FF;
    }
}
