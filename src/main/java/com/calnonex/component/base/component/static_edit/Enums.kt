package com.calnonex.component.base.component.static_edit

/** The effects a layer's action can ask for. */
enum class ActionType {
    FILTER, BOKEH, SEGMENT, AI_AND_SEGMENT, VIDEO_SEGMENT, MULTIEXP, FACE_CARTOON_PIC, FACE_EFFECT,
    STROKE, BACKGROUND, BLUR, ST, SPLIT_COLORS, COMBINATION
}

/** The kinds of cell a template's root view holds. */
enum class CellTypeEnum { FLOAT, FRONT, BG, STATIC, DYTEXT, COPY }

/** Which of a layer's bitmaps an update replaces. */
enum class BitmapType { SOURCE, RESULT, MASK, BACKGROUND }

/** Whether a float layer's source lies below or above the media layer. */
enum class FloatSourceType { BELOW, ABOVE }

/** Errors the static editor reports through IStaticEditCallback. */
enum class StaticEditError { LAYOUT_ERROR, IMAGE_ERROR, SAVE_ERROR }
