package com.cydelor.render.provider;

/**
 * The optional provider for creating video decoders.
 */
public interface IProviderCallback {

    /**
     * Creates a video decoder provider.
     *
     * @return The video decoder provider.
     */
    IVideoProvider createVideoProvider(int isReversed);

}
