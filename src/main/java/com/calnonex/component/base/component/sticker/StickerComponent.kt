package com.calnonex.component.base.component.sticker

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

/** Creates, places and captures the sticker views of a template. */
interface StickerComponent {
    fun createStickerView(context: Context): StickerView?
    fun attachStickerView(container: ViewGroup, config: IStickerConfig): StickerView?
    fun restoreStickerView(container: ViewGroup, stickerView: StickerView): StickerView?
    fun removeStickerView(container: ViewGroup, stickerView: StickerView)
    fun bringStickerToFront(container: ViewGroup, stickerView: StickerView)
    fun captureSticker(stickerView: StickerView, timeMills: Long, exportWidth: Int, exportHeight: Int): Bitmap?
}

/** A sticker: its image and where it sits. */
interface IStickerConfig {
    var path: String?
    var aspectRatio: Float
}

/** A sticker shown over a template. */
open class StickerView(context: Context) : android.view.View(context) {
    /** While in edit, the sticker draws its frame and handles. */
    var isInEdit: Boolean = false
}
