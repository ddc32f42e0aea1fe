package com.calnonex.sticker.component

import com.calnonex.component.base.component.sticker.IStickerConfig

/** A sticker of a template: its image and aspect ratio (the type StickerTypeAdapter reads). */
class StickerConfig(
    override var path: String? = null,
    override var aspectRatio: Float = 1f
) : IStickerConfig
