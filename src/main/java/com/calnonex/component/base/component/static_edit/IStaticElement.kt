package com.calnonex.component.base.component.static_edit

import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** One editable element of a story: a layer and the images chosen for it. */
interface IStaticElement : Parcelable {
    var layer: ILayer?
    var localImageSrcPath: String?
    var localImageTargetPath: String?
    var engineImgPath: String?
    var aspectRatio: Float

    fun getLayerId(): String = layer?.id ?: ""

    fun getType(): String? = layer?.type
}
