package com.cydelor.slideplayersdk.param;

/**
 * Replaces the audio of a slide (type 4) with the file at path.
 */
public class SPAudioParam extends SPResParam {
    public SPAudioParam() {
        resType = 4;
    }
}
