package com.calnonex.component.base

/**
 * Shared canvas settings: the aspect ratio that template views are fitted to and the default
 * segmentation size.
 */
object BaseConfig {
    @JvmField
    var aspectRatio: Float = 9f / 16f

    /** The player's preview size; 0 keeps the template's own. */
    @JvmField
    var previewWidth: Int = 0

    @JvmField
    var previewHeight: Int = 0

    @JvmField
    var resourceIndex: Int = 0

    @JvmField
    var defaultSize: Int = BaseConst.DEFAULT_SIZE
}

/** The same settings under the name the static-edit views and the player use. */
typealias ComponentConfig = BaseConfig
