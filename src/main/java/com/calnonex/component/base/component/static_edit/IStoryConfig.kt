package com.calnonex.component.base.component.static_edit

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

/** A saved story: a template's elements with their images and texts. */
interface IStoryConfig : Parcelable {
    var context: Context?
    var rootPath: String
    var isDecryt: Boolean
    var templateId: String?
    var viewWith: Int
    var viewHeight: Int
    var elements: MutableList<IStaticElement>
    var dynamicTextConfigs: MutableList<IDynamicTextConfig>?
    var bgColor: Int
    /** Where the story's json was saved. */
    var jsonPath: String?
    /** The picture saved beside the story as its thumbnail (not saved in the json). */
    var thumbBitmap: Bitmap?
    var thumbnailPath: String?
    var musicConfig: IMusicConfig?
}
