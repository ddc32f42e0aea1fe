package com.calnonex.component.staticedit.param

/** Why an edit of a layer's picture could not run; reported through EditErrorListener. */
enum class EditErrorState {
    /** The layer's source or mask bitmap is recycled. */
    SOURCE_BITMAP_ERROR,

    /** The one-pixel view group that hosts the filter's render view is missing or not attached. */
    ONE_PIXEL_VIEW_GROUP_NULL
}
