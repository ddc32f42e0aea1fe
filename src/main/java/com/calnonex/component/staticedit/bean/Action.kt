/*
 * Carries one layout.json effect's settings and moves them across Android Parcels and into
 * independent copies. writeToParcel writes the eleven fields in constructor order, and CREATOR
 * reads them back in exactly that order, so adding, removing or moving a field means changing both
 * together.
 */
package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.IAction

/** An effect that a layer of layout.json asks for. */
data class Action @JvmOverloads constructor(
    override var type: String? = null,
    override var params: MutableMap<String, Any?>? = null,
    override var path: String? = null,
    override var bokehType: Int = 0,
    override var intensity: Float = 0f,
    override var gender: String? = null,
    override var angle: Float? = null,
    override var spread: Float? = null,
    override var color: Float? = null,
    override var algoName: String? = null,
    override var cloudalgoPath: String? = null
) : IAction {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // writeMap stores each value with its own type tag, so a params value that Parcel cannot
        // marshal makes this write throw.
        dest.writeMap(params)
        dest.writeString(path)
        dest.writeInt(bokehType)
        dest.writeFloat(intensity)
        dest.writeString(gender)
        // writeValue tags null apart from a number, so angle, spread and color read back as null
        // rather than 0f; a plain writeFloat would lose that.
        dest.writeValue(angle)
        dest.writeValue(spread)
        dest.writeValue(color)
        dest.writeString(algoName)
        dest.writeString(cloudalgoPath)
    }

    override fun describeContents(): Int = 0

    /**
     * The copy gets a new params map, so adding or removing keys on it leaves the source's map
     * alone; the values inside the map are shared.
     */
    override fun copy(): IAction = Action(type, params?.toMutableMap(), path, bokehType, intensity, gender, angle, spread, color, algoName, cloudalgoPath)

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
            // The reads mirror writeToParcel one for one; the Float? casts hold because only a
            // Float or null was written at those three slots.
            override fun createFromParcel(p: Parcel) = Action(
                p.readString(),
                p.readHashMap(Action::class.java.classLoader) as MutableMap<String, Any?>?,
                p.readString(), p.readInt(), p.readFloat(), p.readString(),
                p.readValue(null) as Float?, p.readValue(null) as Float?, p.readValue(null) as Float?,
                p.readString(), p.readString()
            )

            override fun newArray(size: Int): Array<Action?> = arrayOfNulls(size)
        }
    }
}
