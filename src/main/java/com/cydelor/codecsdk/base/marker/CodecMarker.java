package com.cydelor.codecsdk.base.marker;

/**
 * Marks the codecs, decoders and managers that CodecManager tracks through their status events.
 */
public interface CodecMarker {
}
