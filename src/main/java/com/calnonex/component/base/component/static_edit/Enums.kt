package com.calnonex.component.base.component.static_edit

/** Which of a layer's bitmaps an update replaces. */
enum class BitmapType { SOURCE, RESULT, MASK, BACKGROUND }

/**
 * Whether a float layer's source lies below or above the media layer, or (LOCAL, a source of the
 * app's own files) has a part on each side.
 */
enum class FloatSourceType { BELOW, ABOVE, LOCAL }

/** The type of a float source, as FloatSource is built with it. */
typealias SourceType = FloatSourceType

/** Errors the static editor reports through IStaticEditCallback. */
enum class StaticEditError { LAYOUT_ERROR, IMAGE_ERROR, SAVE_ERROR }
