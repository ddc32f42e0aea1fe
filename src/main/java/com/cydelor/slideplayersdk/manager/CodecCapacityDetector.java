/*
 * Finds how many AVC video decoders the device can run at once for a given frame size. It creates,
 * configures and starts decoders one after another until one fails or a width-based cap is
 * reached, then releases them all and returns how many started. detectMaxInstances owns the list
 * of live decoders. createDecoder starts each one and releases it itself if configure or start
 * throws, so the list holds only started decoders. Every decoder is really started, so the probe
 * is slow.
 */
package com.cydelor.slideplayersdk.manager;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 最大解码instance数量检测
 * 采用穷举法不断创建decoder, 直到发生异常, 当前count为最大值. 注意很耗时
 */
@Deprecated
final public class CodecCapacityDetector {

    public static int detectMaxInstances(int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        List<MediaCodec> mediaCodecs = new ArrayList<>();

        int count = 0;

        try{
            // The cap depends only on width: 1920 allows at most 11 attempts, 1280 allows 6, and
            // anything narrower allows 4, so the result never exceeds the cap.
            int maxInstances = maxInstancesForSize(width);
            for (int i = 0; i < maxInstances; i++) {
                MediaCodec mediaCodec = createDecoder(format);
                mediaCodecs.add(mediaCodec);
                // count rises only after a decoder has started and been listed, so a failed
                // creation leaves count equal to the number of working decoders.
                count++;
                Log.e("SPCodecCapacityDetector", "current count: " + count);
            }
        }catch (IllegalArgumentException e){
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        }catch (IOException e){
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        }catch (Exception e){
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        }finally {
            // Runs on both normal and exceptional exit. Errors from stop or release are ignored so
            // the loop still reaches the remaining decoders.
            for(MediaCodec mediaCodec: mediaCodecs){
                try {
                    mediaCodec.stop();
                    mediaCodec.release();
                }catch (Exception e){}
            }
            mediaCodecs.clear();
            Log.e("SPCodecCapacityDetector", "release mediaCodec, count: " + count);
        }
        return count;
    }

    private static MediaCodec createDecoder(MediaFormat format) throws IOException {

        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec decoder = MediaCodec.createDecoderByType(mime);
        try {
            decoder.configure(format, null, null, 0);
            decoder.start();
        } catch (RuntimeException e) {
            // The caller never receives a decoder that failed here, so it must be released before
            // rethrowing or it would stay allocated.
            decoder.release();
            throw e;
        }
        return decoder;
    }

    private static int maxInstancesForSize(int width){
        if(width >= 1920){
            return 11;
        }else if(width >= 1280){
            return 6;
        }else{
            return 4;
        }
    }
}
