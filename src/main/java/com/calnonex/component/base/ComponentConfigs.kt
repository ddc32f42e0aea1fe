/*
 * Holds one shared instance, reached through INSTANCE or getInstance, that keeps a story config,
 * sticker and dynamic text config lists, a music config and a bitmap; clear() sets all five
 * references back to null.
 */
package com.calnonex.component.base

import android.graphics.Bitmap
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

class ComponentConfigs {
    companion object{
        val INSTANCE: ComponentConfigs = Holder.INSTANCE

        @JvmStatic
        fun getInstance(): ComponentConfigs = INSTANCE
    }

    private var storyConfig: IStoryConfig? = null
    private var stickerConfigs: List<IStickerConfig>? = null
    private var dynamicTextConfigs: List<IDynamicTextConfig>? = null
    private var musicConfig: IMusicConfig? = null
    private var bitmap: Bitmap? = null
    /**
     * Holder creates the single instance that the companion's INSTANCE field reads.
     */
    private object Holder{
        val INSTANCE = ComponentConfigs()
    }

    fun clear() {
        storyConfig = null
        stickerConfigs = null
        dynamicTextConfigs = null
        musicConfig = null
        bitmap = null
    }
}
