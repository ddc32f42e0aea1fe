/*
 * Holds one layout.json layer, passes it between components as a Parcelable and gives editors a
 * copy they can change on their own. writeToParcel writes eighteen fields in constructor order,
 * and CREATOR reads them in the same order, so both must change together. Lists and nested objects
 * are written with their type recorded, so the concrete IRef, IAction, ITextInfo and IProperty
 * classes come back.
 */
package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

/** One layer of layout.json, as Gson reads it through the type adapters. */
data class Layer(
    override var refs: MutableList<IRef>? = null,
    override var blend: Int = 0,
    override var content_constraints: FloatArray? = null,
    override var editable: Int = 0,
    override var id: String = "",
    override var type: String? = null,
    override var path: String? = null,
    override var start: Long = 0,
    override var duration: Long = 0,
    override var actions: MutableList<IAction>? = null,
    override var res_path: String? = null,
    override var text_info: ITextInfo? = null,
    override var property: IProperty? = null,
    override var constraints: FloatArray? = null,
    override var subtype: String? = null,
    override var rotation: Float = 0f,
    override var name: String? = null,
    override var index: Int = 0
) : ILayer {

    /**
     * The data-class copy alone would share the refs and actions lists; this rebuilds both with
     * each element's own copy(), so editing a copied layer's ref or action leaves the source
     * untouched. The float arrays, text_info and property still point to the same objects.
     */
    override fun copy(): ILayer = copy(refs = refs?.map { it.copy() }?.toMutableList(), actions = actions?.map { it.copy() }?.toMutableList())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeList writes each element with writeValue, so every ref must be Parcelable;
        // readArrayList at the same slot in CREATOR rebuilds them.
        dest.writeList(refs)
        dest.writeInt(blend)
        dest.writeFloatArray(content_constraints)
        dest.writeInt(editable)
        // id is non-null here, and CREATOR maps a null read back to "" so the field stays
        // non-null.
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(path)
        dest.writeLong(start)
        dest.writeLong(duration)
        dest.writeList(actions)
        dest.writeString(res_path)
        // writeParcelable records the class name before the content, so readParcelable can rebuild
        // the concrete type; a null text_info comes back as null.
        dest.writeParcelable(text_info, flags)
        dest.writeParcelable(property, flags)
        dest.writeFloatArray(constraints)
        dest.writeString(subtype)
        dest.writeFloat(rotation)
        dest.writeString(name)
        dest.writeInt(index)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * The class loader handed to every nested read, so the app's classes inside lists and
         * parcelables can be found.
         */
        private val loader = Layer::class.java.classLoader

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Layer> = object : Parcelable.Creator<Layer> {
            // The unchecked casts trust that the two lists hold the IRef and IAction objects
            // writeToParcel wrote at those slots.
            override fun createFromParcel(p: Parcel) = Layer(
                p.readArrayList(loader) as MutableList<IRef>?, p.readInt(), p.createFloatArray(), p.readInt(),
                p.readString() ?: "", p.readString(), p.readString(), p.readLong(), p.readLong(),
                p.readArrayList(loader) as MutableList<IAction>?, p.readString(), p.readParcelable(loader),
                p.readParcelable(loader), p.createFloatArray(), p.readString(), p.readFloat(),
                p.readString(), p.readInt()
            )

            override fun newArray(size: Int): Array<Layer?> = arrayOfNulls(size)
        }
    }
}
