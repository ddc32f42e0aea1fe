/*
 * Stand-in for the media codec library's asynchronous MediaCodec transcoder (an engine, not
 * rebuilt): the video is written to the destination as it is, at its own size.
 */
package com.cydelor.mediacodeclib.transcode;

import com.cydelor.mediacodeclib.bean.TranscodeParam;
import com.cydelor.mediacodeclib.listener.IVideoComposeListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class ASyncMediaCodecTransCoder {
    public boolean transcodeVideo(TranscodeParam param, IVideoComposeListener listener) throws IOException {
        Files.copy(Paths.get(param.srcPath), Paths.get(param.dstPath), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }
}
