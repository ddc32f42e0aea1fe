package com.calnonex.component.staticedit.bean

import android.content.Context
import android.widget.FrameLayout
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.ProcessMode

/**
 * What the template screens hand the static editor: where the template lives, whether it is
 * stored encrypted, its id, the photos for its media layers and the size of the editing view.
 */
class StaticEditConfig @JvmOverloads constructor(
    override val context: Context,
    override val rootPath: String,
    override val isDecryt: Boolean,
    override val templateId: String?,
    resPairs: MutableList<Pair<String, String>>?,
    override val canDel: Boolean,
    override val viewWith: Int,
    override val viewHeight: Int,
    val isFromEditor: Boolean,
    val processMode: ProcessMode,
    val onePixelGroup: FrameLayout?,
    val isStory: Boolean,
    val categoryType: Int,
    val dataVersion: Int,
    val autoProcess: Boolean = true,
    val startTime: Int = 0,
    val offset: Int = 0,
    val timeout: Int = 10000,
    val showProgress: Boolean = true
) : IStaticEditConfig {
    override val resPairs: MutableList<Pair<String, String>> = resPairs ?: mutableListOf()

    /** The editing view's size as the layout measured it, in fractional pixels. */
    constructor(
        context: Context, rootPath: String, isDecryt: Boolean, templateId: String?,
        resPairs: MutableList<Pair<String, String>>?, canDel: Boolean, viewWith: Float, viewHeight: Float,
        isFromEditor: Boolean, processMode: ProcessMode, onePixelGroup: FrameLayout?, isStory: Boolean,
        categoryType: Int, dataVersion: Int
    ) : this(
        context, rootPath, isDecryt, templateId, resPairs, canDel, viewWith.toInt(), viewHeight.toInt(),
        isFromEditor, processMode, onePixelGroup, isStory, categoryType, dataVersion
    )

    override val isFromMyStory: Boolean
        get() = isStory

    /** Colour of the mask drawn over a layer while it is processed. */
    override var maskColor: Int = 0
}
