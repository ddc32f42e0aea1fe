package com.calnonex.multiexp.component

/** The double exposure view's host, touch flag and photo: a view layer holder. */
typealias MultiExpViewConfig = ViewLayerHolder
