/*
 * Implements StickerComponent so that each call that would produce a StickerView or a captured
 * Bitmap returns null. The remove and bring-to-front calls do nothing. The container is never
 * touched, so no view is added to the layout or removed from it.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.sticker.StickerComponent
import com.calnonex.component.base.component.sticker.StickerView

class EmptyStickerComponent : StickerComponent {

    override fun createStickerView(context: Context): StickerView? {
        return null
    }

    override fun attachStickerView(container: ViewGroup, config: IStickerConfig): StickerView? {
        return null
    }

    override fun restoreStickerView(container: ViewGroup, stickerView: StickerView): StickerView? {
        return null
    }

    override fun removeStickerView(container: ViewGroup, stickerView: StickerView) {
    }

    override fun bringStickerToFront(container: ViewGroup, stickerView: StickerView) {
    }

    /**
     * The result is null whatever timeMills, exportWidth and exportHeight are passed.
     */
    override fun captureSticker(
        stickerView: StickerView,
        timeMills: Long,
        exportWidth: Int,
        exportHeight: Int,
    ): Bitmap? {
        return null
    }

    /**
     * The copy is null rather than the stickerView that was passed in, so the caller gets no
     * second view.
     */
    override fun copySticker(container: ViewGroup, stickerView: StickerView): StickerView? {
        return null
    }
}
