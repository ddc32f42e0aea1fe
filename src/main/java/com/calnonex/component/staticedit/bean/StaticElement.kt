/*
 * Holds one template or story element: its layer, photo paths, geometry and view sizes. It passes
 * between components as a Parcelable. writeToParcel and CREATOR must agree field by field over the
 * twenty-eight constructor fields, with the Boolean refOtherCell stored as an int. isFloatLayer
 * and rtResultFace are declared in the body, so the parcel does not carry them and neither does
 * copy(). An element read back or copied has them at false and null.
 */
package com.calnonex.component.staticedit.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.cydelor.rttracker.RTResultFace
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** One element of a template or story: its layer, where it sits and the photo chosen for it. */
data class StaticElement(
    override var layer: ILayer? = null,
    override var localImageSrcPath: String? = null,
    override var localImageTargetPath: String? = null,
    override var engineImgPath: String? = null,
    override var aspectRatio: Float = 0f,
    override var layerId: String? = null,
    override var type: String? = null,
    override var subType: String? = null,
    override var editbale: Int = 0,
    override var blend: Int = 0,
    override var rootPath: String? = null,
    override var layerPath: String? = null,
    override var imageName: String? = null,
    override var canvasWidth: Int = 0,
    override var bgColor: Int = 0,
    override var viewWidth: Int = 0,
    override var viewHeight: Int = 0,
    override var constraints: IStaticConstraint? = null,
    override var lastLocationConstraint: RectF? = null,
    override var cropArea: RectF? = null,
    override var pivotX: Float = 0f,
    override var pivotY: Float = 0f,
    override var lastParentWidth: Int = 0,
    override var refOtherCell: Boolean = false,
    override var strokeImgPath: String? = null,
    override var cutoutMaskPath: String? = null,
    override var myStoryBitmapPath: String? = null,
    override var myStoryP2_1Path: String? = null
) : IStaticElement {
    /**
     * As a body property it is left out of the data class's equals, hashCode and copy, as well as
     * the parcel.
     */
    override var isFloatLayer: Boolean = false
    override var rtResultFace: RTResultFace? = null

    /**
     * The layer is deep-copied and both rectangles get new RectF objects, because RectF is mutable
     * and a shared one would move the source's crop when the copy's crop is edited. constraints
     * stays the same object in both elements.
     */
    override fun copy(): IStaticElement = copy(
        layer = layer?.copy(),
        lastLocationConstraint = lastLocationConstraint?.let { RectF(it) },
        cropArea = cropArea?.let { RectF(it) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(layer, flags)
        dest.writeString(localImageSrcPath)
        dest.writeString(localImageTargetPath)
        dest.writeString(engineImgPath)
        dest.writeFloat(aspectRatio)
        dest.writeString(layerId)
        dest.writeString(type)
        dest.writeString(subType)
        dest.writeInt(editbale)
        dest.writeInt(blend)
        dest.writeString(rootPath)
        dest.writeString(layerPath)
        dest.writeString(imageName)
        dest.writeInt(canvasWidth)
        dest.writeInt(bgColor)
        dest.writeInt(viewWidth)
        dest.writeInt(viewHeight)
        // These three go through writeParcelable, which records each class so
        // readParcelable(loader) can rebuild it; a null stays null.
        dest.writeParcelable(constraints, flags)
        dest.writeParcelable(lastLocationConstraint, flags)
        dest.writeParcelable(cropArea, flags)
        dest.writeFloat(pivotX)
        dest.writeFloat(pivotY)
        dest.writeInt(lastParentWidth)
        // true is stored as 1 and false as 0. CREATOR tests readInt() == 1, so any other stored
        // value reads as false.
        dest.writeInt(if (refOtherCell) 1 else 0)
        dest.writeString(strokeImgPath)
        dest.writeString(cutoutMaskPath)
        dest.writeString(myStoryBitmapPath)
        dest.writeString(myStoryP2_1Path)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Class loader used for the nested layer, constraints and rectangles, so the app's classes
         * resolve.
         */
        private val loader = StaticElement::class.java.classLoader

        @JvmField
        val CREATOR: Parcelable.Creator<StaticElement> = object : Parcelable.Creator<StaticElement> {
            // The reads follow the write order exactly: after the three parcelables come pivotX
            // and pivotY, then lastParentWidth, and the next int becomes refOtherCell. Swapping
            // two reads of the same type would not fail but would put each value in the other's
            // field.
            override fun createFromParcel(p: Parcel) = StaticElement(
                p.readParcelable(loader), p.readString(), p.readString(), p.readString(), p.readFloat(),
                p.readString(), p.readString(), p.readString(), p.readInt(), p.readInt(), p.readString(),
                p.readString(), p.readString(), p.readInt(), p.readInt(), p.readInt(), p.readInt(),
                p.readParcelable(loader), p.readParcelable(loader), p.readParcelable(loader), p.readFloat(),
                p.readFloat(), p.readInt(), p.readInt() == 1, p.readString(), p.readString(), p.readString(),
                p.readString()
            )

            override fun newArray(size: Int): Array<StaticElement?> = arrayOfNulls(size)
        }
    }
}
