package com.calnonex.component.base.component.static_edit

import android.graphics.RectF
import android.os.Parcelable
import com.cydelor.rttracker.RTResultFace
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** One editable element of a story: a layer, where it sits and the images chosen for it. */
interface IStaticElement : Parcelable {
    var layer: ILayer?
    var localImageSrcPath: String?
    var localImageTargetPath: String?
    var engineImgPath: String?
    var aspectRatio: Float
    var layerId: String?
    var type: String?
    var subType: String?
    var editbale: Int
    var blend: Int
    var rootPath: String?
    var layerPath: String?
    var imageName: String?
    var canvasWidth: Int
    var bgColor: Int
    var viewWidth: Int
    var viewHeight: Int
    var constraints: IStaticConstraint?
    var lastLocationConstraint: RectF?
    var cropArea: RectF?
    var pivotX: Float
    var pivotY: Float
    var lastParentWidth: Int
    var refOtherCell: Boolean
    var strokeImgPath: String?
    var cutoutMaskPath: String?
    var myStoryBitmapPath: String?
    var myStoryP2_1Path: String?

    var isFloatLayer: Boolean
    /** Faces found in the photo, for a layer with a face effect. */
    var rtResultFace: RTResultFace?

    fun copy(): IStaticElement
}
