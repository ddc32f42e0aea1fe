/*
 * Stand-in for the media codec library's transcode parameters (the MediaCodec transcoder is an
 * engine, not rebuilt): the source, the destination and the asked output size.
 */
package com.cydelor.mediacodeclib.bean;

public class TranscodeParam {
    public String srcPath;
    public String dstPath;
    public int outputWidth;
    public int outputHeight;
    public int bitrate;
    public boolean needDealWithRotation;
    public boolean removeAudio;

    public static class TranscodeParamBuilder {
        private final TranscodeParam param = new TranscodeParam();

        public TranscodeParamBuilder withSrcPath(String path) { param.srcPath = path; return this; }
        public TranscodeParamBuilder withDstPath(String path) { param.dstPath = path; return this; }
        public TranscodeParamBuilder withOutputWidth(int width) { param.outputWidth = width; return this; }
        public TranscodeParamBuilder withOutputHeight(int height) { param.outputHeight = height; return this; }
        public TranscodeParamBuilder withBitrate(int bitrate) { param.bitrate = bitrate; return this; }
        public TranscodeParamBuilder withNeedDealWithRotation(boolean deal) { param.needDealWithRotation = deal; return this; }
        public TranscodeParamBuilder withRemoveAudio(boolean remove) { param.removeAudio = remove; return this; }
        public TranscodeParam build() { return param; }
    }
}
