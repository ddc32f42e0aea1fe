package com.calnonex.component.base.component.static_edit

import android.content.Context

/** Where a template lives and how large its editing view is. */
interface IStaticEditConfig {
    val context: Context
    val rootPath: String
    val isDecryt: Boolean
    val viewWith: Int
    val viewHeight: Int
    val canDel: Boolean
    /** Photos (path, second-frame path) given for the editable media layers, in layer order. */
    val resPairs: MutableList<Pair<String, String>>
    val templateId: String?
    /** True when the template is a story the user saved (its folder holds my_story.json). */
    val isFromMyStory: Boolean
    /** The saved story's json in the template folder. */
    val staticEditStoryPath: String
        get() = "$rootPath/my_story.json"
    /** The colour that marks a selected area over a photo. */
    var maskColor: Int
    /** The template's own folder, which rootPath's copy was made from. */
    val sourceRootPath: String
        get() = rootPath
}
