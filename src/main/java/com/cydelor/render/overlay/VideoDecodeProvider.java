package com.cydelor.render.overlay;

/**
 * What the render engine is handed to get the frames of a video overlay from; the engine calls
 * it, the app supplies it.
 */
public interface VideoDecodeProvider {
}
