/*
 * A ComposeComponent that keeps only the Context it was built with and hands it back from
 * getContext. Its setters and binders that have bodies accept their arguments and store nothing,
 * so no state is kept between calls and no call order matters.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.component.compose.ComposeComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.IPlayer
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig

class EmptyEditComponent(private val context: Context?) : ComposeComponent {
    /**
     * Returns exactly the constructor value, which may be null. Nothing else in the class reads
     * it.
     */
    override fun getContext(): Context? = context

    override fun buildParams(staticElements: List<IStaticElement>?, trigger: TriggerBean?): MutableMap<String, SPVideoParam> {
        TODO("Not yet implemented")
    }

    /**
     * Both the element list and the trigger are ignored, whether null, empty or filled, so binding
     * leaves nothing behind for later calls.
     */
    override fun bindStaticElements(staticElements: List<IStaticElement>?, trigger: TriggerBean?) {
    }

    /**
     * Sticker views are not attached or kept, so no later method can reach them.
     */
    override fun setStickers(stickerViews: List<StickerView>) {
    }

    override fun setDynamicTexts(dyTextConfigs: List<IDynamicTextConfig>) {
        TODO("Not yet implemented")
    }

    /**
     * A null config and a real one are handled alike: neither is stored.
     */
    override fun setMusicConfig(config: IMusicConfig?) {
    }

    /**
     * The player reference is dropped, so this component never drives playback.
     */
    override fun setPlayer(playerManager: IPlayer) {
    }

    override fun setTextConfigs(dynamicTexts: List<DynamicTextItem>) {
    }

    /**
     * Any duration, including zero or a negative value, is accepted and discarded.
     */
    override fun setDuration(duration: Long) {
    }

    override fun release() {
        TODO("Not yet implemented")
    }

    override fun bindLayers(layers: List<ILayer>?, trigger: TriggerBean?) {
        TODO("Not yet implemented")
    }

    /**
     * There is nothing to clear, since context is the only field and reset leaves it as it is.
     */
    override fun reset() {
    }
}
