/*
 * An IProviderCallback that builds a new VideoProvider on every call, passing the stored context
 * and hardware-decode flag.
 */
package com.calnonex.component.base.provider

import android.content.Context
import com.cydelor.render.provider.IProviderCallback
import com.cydelor.render.provider.IVideoProvider

class VideoProviderFactory(private val context: Context, private val isHardwareDecode: Boolean) :
    IProviderCallback {
    /**
     * providerType is ignored, so every type gets the same kind of provider.
     */
    override fun createVideoProvider(providerType: Int): IVideoProvider {
        return VideoProvider(context, isHardwareDecode)
    }
}
